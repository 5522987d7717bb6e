/*
 * Tests SuperImageView against a local server that serves one 64 by 48 PNG at /pic.png and a 404
 * for every other path. The view is placed in the screen's root frame at 100 by 100. Each load's
 * outcome is collected through the listener into done, and the tests wait on done because loading
 * finishes off the test thread.
 */
package com.selrelix.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.selrelix.library.view.SuperImageView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.TestServer;

/** Image view that loads its picture from a URL. */
@RunWith(RobolectricTestRunner.class)
public class SuperImageViewTest {

    private HttpServer server;
    /**
     * Only requests for the real picture are counted, so a repeat download shows up as a second
     * hit.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private String base;
    private SuperImageView view;
    private final List<Boolean> done = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        final File file = Lib.image(File.createTempFile("pic", ".png"), 64, 48);
        final byte[] png = Files.readAllBytes(file.toPath());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            final boolean found = ex.getRequestURI().getPath().equals("/pic.png");
            if (found) hits.incrementAndGet();
            // A length of -1 tells HttpServer there is no body, so the 404 closes with nothing
            // sent.
            ex.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        final Lib.Screen screen = Lib.screen();
        view = new SuperImageView(screen);
        ((FrameLayout) screen.findViewById(Lib.ROOT)).addView(view, new FrameLayout.LayoutParams(100, 100));
        view.setListener(done::add);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void pictureFromUrlIsShownOnceAndAgainAfterClean() {
        view.setImageUrl(base + "pic.png");
        TestServer.waitFor(() -> done.size() == 1);
        assertEquals(List.of(true), done);
        assertEquals(View.VISIBLE, view.getImage().getVisibility());
        // The bitmap keeps the file's width of 64 even though the view is 100 wide.
        assertEquals(64, ((BitmapDrawable) view.getImage().getDrawable()).getBitmap().getWidth());

        view.setImageUrl(base + "PIC.png"); // the same url: ignored
        // clean() makes the same URL count as new again, so the next call downloads it once more.
        // Two hits in all shows the PIC.png call made no request and reported nothing.
        view.clean(base + "pic.png");
        view.setImageUrl(base + "pic.png");
        TestServer.waitFor(() -> done.size() == 2);
        assertEquals(List.of(true, true), done);
        assertEquals(2, hits.get());
    }

    @Test
    public void failedLoadShowsTheFailImage() {
        view.setOnFailedImageResource(android.R.drawable.ic_delete);
        view.setImageUrl(base + "missing.png");
        TestServer.waitFor(() -> done.size() == 1);
        assertEquals(List.of(false), done);
        // The fail image must be the resource set before the load, read back through the id the
        // drawable was created from.
        assertEquals(android.R.drawable.ic_delete, shadowOf(view.getImage().getDrawable()).getCreatedFromResId());
        // A blank URL leaves the image view visible.
        view.setImageUrl(" ");
        assertEquals(View.VISIBLE, view.getImage().getVisibility());
    }
}
