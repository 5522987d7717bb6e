package support;

import static org.junit.Assert.fail;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import web.BaseRequest;

/**
 * Starts the stand-in server on a free port, points the app's requests at it, and pumps the main
 * looper while the app's background requests run.
 */
public final class TestServer {

    private TestServer() {
    }

    public static StubServer start() {
        StubServer server = StubServer.start(0);
        BaseRequest.SERVER_ADDRESS = "127.0.0.1:" + server.port();
        BaseRequest.BASE_URL_PREFIX = "http";
        BaseRequest.updateBASE_URL();
        return server;
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 15 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in time");
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
