/*
 * Tests VideoCapture, which starts VideoCaptureActivity. That activity launches the camera's video
 * capture and, on return, moves the recording to the requested path. setUp starts the flow and
 * keeps the launch intent, whose temp extra names the recorder's temporary file. record() plays
 * out the camera step and feeds the recorder's result code back to the calling screen, where the
 * boolean reaches results.
 */
package com.selrelix.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.selrelix.library.controller.VideoCapture;
import com.selrelix.library.controller.VideoCaptureActivity;
import com.selrelix.library.model.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Video capture through the camera app into a file. */
@RunWith(RobolectricTestRunner.class)
public class VideoCaptureTest {

    private Lib.Screen screen;
    private final List<Boolean> results = new ArrayList<>();
    private File target;
    private Intent recorder;

    @Before
    public void setUp() {
        screen = Lib.screen();
        target = new File(Config.getContext().getFilesDir(), "video.mp4");
        new VideoCapture(screen, target.getPath(), results::add).start();
        recorder = Lib.next();
        assertEquals(VideoCaptureActivity.class.getName(), recorder.getComponent().getClassName());
    }

    /** Runs the recording screen; the camera app answers; the result goes back to the caller. */
    private void record(final int cameraResult, final byte[] written, final Intent answer) throws Exception {
        // Building the recorder from the saved intent runs its start-up, which launches the camera
        // intent read next.
        final ActivityController<VideoCaptureActivity> rec = Robolectric.buildActivity(VideoCaptureActivity.class, recorder).setup();
        final Intent camera = Lib.next();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        if (written != null) {
            // Writing to the EXTRA_OUTPUT path does what the camera app does when it records. A
            // null written leaves that file absent.
            Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), written);
        }
        // The recorder gets the camera's code and answer and must finish. Its own result code then
        // goes back to the screen under the recorder intent, which is what triggers the callback.
        shadowOf(rec.get()).receiveResult(camera, cameraResult, answer);
        assertTrue(rec.get().isFinishing());
        shadowOf(screen).receiveResult(recorder, shadowOf(rec.get()).getResultCode(), null);
    }

    @Test
    public void recordedVideoEndsUpAtThePath() throws Exception {
        record(Activity.RESULT_OK, new byte[]{1, 2, 3}, null);
        assertEquals(List.of(true), results);
        assertEquals(3, target.length());
        // The temp file no longer exists after a successful move.
        assertFalse(new File(recorder.getStringExtra("temp")).exists());
    }

    @Test
    public void recordingThatCannotBeMovedToThePathReportsFalse() throws Exception {
        // A directory already sitting at the target path makes the move fail.
        assertTrue(target.mkdir());
        record(Activity.RESULT_OK, new byte[]{1, 2, 3}, null);
        assertEquals(List.of(false), results);
    }

    @Test
    public void cancelledRecordingReportsFalse() throws Exception {
        record(Activity.RESULT_CANCELED, new byte[]{1}, null);
        assertEquals(List.of(false), results);
        // On cancel nothing reaches the target, and the temp file is still removed.
        assertFalse(target.exists());
        assertFalse(new File(recorder.getStringExtra("temp")).exists());
    }

    @Test
    public void cameraAnsweringOkWithoutWritingReportsFalse() throws Exception {
        // An OK code alone is not enough: with no file written, the result is false.
        record(Activity.RESULT_OK, null, null);
        assertEquals(List.of(false), results);
        assertFalse(target.exists());
    }
}
