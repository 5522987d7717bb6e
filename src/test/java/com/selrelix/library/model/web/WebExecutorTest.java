/*
 * Tests WebExecutor by sending requests from a Robolectric TestScreen to a LocalServer whose
 * routes are set up here and in single tests. The latch holds the /slow route until a test
 * releases it, and the test uses that gap to see the request in flight. Callbacks and interceptors
 * record what they see in one shared list, and TestServer.waitFor pumps the main looper until that
 * list or the screen shows the expected state. setUp builds a new server and screen for each test,
 * and tearDown releases the latch and stops the server.
 */
package com.selrelix.library.model.web;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.Looper;

import com.selrelix.library.*;
import com.selrelix.library.utils.ImageUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.*;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.*;

import javax.imageio.ImageIO;

import support.TestServer;

@RunWith(RobolectricTestRunner.class)
public class WebExecutorTest {
    /**
     * The /slow handler waits here for at most 15 s, so a test decides when that reply leaves.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Request threads and the main thread both add to this list while the test thread reads it,
     * hence the copy-on-write list.
     */
    private final List<Object> got = new CopyOnWriteArrayList<>();
    private LocalServer server;
    private TestScreen screen;

    /** Posts "hello" and answers the reply; "none" is no result. */
    static SuperRequest<String> echo(String url) {
        return new SuperRequest<String>() {
            @Override
            protected HttpRequestBase getRequest() throws Exception {
                HttpPost post = new HttpPost(url);
                post.setEntity(new StringEntity("hello"));
                return post;
            }

            @Override
            protected String processResult(HttpResponse response) throws Exception {
                String body = EntityUtils.toString(response.getEntity());
                // Mapping the reply "none" to null lets a test cause the "null result" failure
                // that the tests below check.
                return body.equals("none") ? null : body;
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        // Each handler gets the request body and returns the reply bytes, so a POST of "hello" to
        // /echo gets "echo hello".
        server = new LocalServer().route("/echo", body -> ("echo " + body).getBytes())
                .route("/none", body -> "none".getBytes()).route("/slow", body -> {
                    try {
                        release.await(15, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // Keeps the interrupt visible to the server thread after the early return.
                        Thread.currentThread().interrupt();
                    }
                    return "late".getBytes();
                });
        screen = Robolectric.buildActivity(TestScreen.class).setup().get();
    }

    @After
    public void tearDown() {
        // Releasing first lets a handler still waiting on /slow return at once rather than after
        // its 15 s wait.
        release.countDown();
        server.stop();
    }

    @Test
    public void requestRunsInTheBackgroundUnderProgressAndAnswersOnTheUiThread() {
        // The callback records both the result and whether it ran on the main looper.
        new WebExecutor(screen, echo(server.url("/slow")), result -> {
            got.add(result);
            got.add(Looper.myLooper() == Looper.getMainLooper());
        }).execute();
        // Once the server has the request, the reply is held by the latch, so the progress dialog
        // must still be up.
        TestServer.waitFor(() -> server.received.size() == 1);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        release.countDown();
        // The callback runs only when the main looper is pumped, and the dialog should be gone by
        // then.
        TestServer.waitFor(() -> got.size() == 2 && !progress.isShowing());
        assertEquals(List.of("late", true), got);

        screen.finish(); // a closing screen sends nothing
        assertNull(new WebExecutor(screen, echo(server.url("/echo")), got::add).execute());
    }

    @Test
    public void failureToastsUnlessAnErrorCallbackIsGiven() throws Exception {
        // The URL is taken before stopping, so the request goes to a port where nothing listens.
        String closed = server.url("/echo");
        server.stop();
        // Progress is off and no error callback is given, so the only sign of the failure is the
        // networkError toast.
        new WebExecutor(screen, echo(closed), got::add).showProgress(false).execute();
        String networkError = screen.getString(R.string.networkError);
        TestServer.waitFor(() -> networkError.equals(ShadowToast.getTextOfLatestToast()));

        // A new server is needed because the first one was stopped above.
        server = new LocalServer().route("/none", body -> "none".getBytes());
        new WebExecutor(screen, echo(server.url("/none")), got::add).onError(got::add).execute();
        TestServer.waitFor(() -> got.size() == 1);
        // The error callback got the failure's text, and the toast count is still 1 from the first
        // failure, so no second toast was shown.
        assertEquals(List.of("java.lang.Exception: null result"), got);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void failureWithoutAScreenToastsOnTheMainThread() {
        // Even with no screen, the "null result" failure still ends in a toast, which appears once
        // the main looper is pumped.
        new WebExecutor(null, echo(server.url("/none")), got::add).execute();
        TestServer.waitFor(() -> ShadowToast.shownToastCount() == 1);
    }

    @Test
    public void syncRequestReturnsTheResultOrThrows() throws Exception {
        // executeSync returns the processed reply on the calling thread; the server records the
        // path followed by the body.
        assertEquals("echo hello", WebExecutor.executeSync(echo(server.url("/echo"))));
        assertEquals("/echo hello", server.received.get(0));
        try {
            WebExecutor.executeSync(echo(server.url("/none")));
            fail();
        } catch (Exception expected) {
            // The "null result" failure comes back as the cause of the thrown exception.
            assertEquals("null result", expected.getCause().getMessage());
        }
    }

    @Test
    public void requestRunsOnTheClientGivenToIt() {
        DefaultHttpClient client = new DefaultHttpClient();
        // The interceptor fires only when this client sends, so "given client" coming before "echo
        // hello" shows that the given client did the work.
        client.addRequestInterceptor((request, context) -> got.add("given client"));
        new WebExecutor(screen, echo(server.url("/echo")), got::add).setHttpClient(client).showProgress(false).execute();
        TestServer.waitFor(() -> got.size() == 2);
        assertEquals(List.of("given client", "echo hello"), got);
    }

    @Test
    public void sharedPooledClientServesUntilShutDown() throws Exception {
        DefaultHttpClient client = GlobalHttpClient.getInstance();
        assertSame(client, GlobalHttpClient.getInstance());
        HttpResponse response = client.execute(new HttpGet(server.url("/echo")));
        // A GET carries no body, so /echo answers "echo " with nothing after it.
        assertEquals("echo ", EntityUtils.toString(response.getEntity()));
        GlobalHttpClient.isShutdown = true;
        // Once isShutdown is set, getInstance hands out a new client instead of the old one.
        assertNotSame(client, GlobalHttpClient.getInstance());
    }

    @Test
    public void downloadKeepsAnImageAndRefusesAnyOtherFile() throws Exception {
        // With this, bytes that are not an image fail to decode instead of giving a placeholder
        // bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decode as a device does
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Writes a real 5×4 PNG for the image route.
        ImageIO.write(new BufferedImage(5, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        server.route("/photo.png", body -> png.toByteArray()).route("/page.html", body -> "<html/>".getBytes());
        // The HTML target is still named .png, so the download must be refused because of its
        // content, not its name.
        File photo = new File(screen.getFilesDir(), "photo.png"), page = new File(screen.getFilesDir(), "page.png");

        new WebExecutor(screen, new DownloadImage(server.url("/photo.png"), photo), got::add).execute();
        // DownloadImage is built with a File in one call and a path String in the other, so both
        // forms are covered.
        new WebExecutor(screen, new DownloadImage(server.url("/page.html"), page.getPath()), got::add).onError(got::add).execute();
        TestServer.waitFor(() -> got.size() == 2);
        assertTrue(got.contains(true));
        assertTrue(got.contains("java.lang.Exception: Could not download image file"));
        assertTrue(ImageUtils.isImageFile(photo));
        // The refused download leaves no file behind.
        assertFalse(page.exists());
    }
}
