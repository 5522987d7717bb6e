/*
 * Shared helpers for the library's Robolectric tests. screen() builds and resumes a bare activity
 * on the library's base class, whose only content is an empty frame layout. image() writes blank
 * pictures to disk, and next() runs pending main-thread work and returns the next activity launch.
 * Tests call screen() first, because it also waits for the app's start-up task on the pool.
 */
package com.selrelix.library;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.model.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

import support.TestServer;

/** A plain screen on the library's base activity, and image files made the way a camera would. */
public final class Lib {

    public static final int ROOT = 0x7f0f0001;

    public static class Screen extends SuperActivity {
        @Override
        protected void onCreate(final Bundle state) {
            super.onCreate(state);
            // The frame layout gets ROOT as its id, so a test can look it up with findViewById and
            // add the views it checks.
            final FrameLayout root = new FrameLayout(this);
            root.setId(ROOT);
            setContentView(root);
        }
    }

    public static Screen screen() {
        // The app's start empties the cache directory on the pool: let that finish first.
        TestServer.waitFor(() -> Config.getThreadPool().getCompletedTaskCount() >= 1);
        return Robolectric.buildActivity(Screen.class).setup().get();
    }

    public static File image(final File file, final int w, final int h) throws Exception {
        // The picture is all black pixels of the given size. The format follows the name, so any
        // name not ending in .png is written as JPEG.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), file.getName().endsWith(".png") ? "png" : "jpg", file);
        return file;
    }

    public static Intent next() {
        // Idling the main looper first lets posted clicks and callbacks start their activity
        // before the queue of started intents is read. Each call takes the next intent in launch
        // order.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(Config.getContext()).getNextStartedActivity();
    }

    private Lib() {
    }
}
