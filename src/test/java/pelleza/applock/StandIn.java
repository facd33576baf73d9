package pelleza.applock;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import helper.ApiRequest;
import server.CatalogServer;

/** Test helper: the stand-in server of stubs/, started once, and waits on the main looper. */
final class StandIn {

    /**
     * Never cleared. Wrapped in an autoflushing PrintStream, so lines appear as the server writes
     * them.
     */
    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private static CatalogServer server;

    /**
     * Starts the stand-in on a free port and points the app's server setting at it, unless
     * -Dapplock.server names one already running.
     */
    static synchronized void start() throws IOException {
        // The null check inside a synchronized method ensures a single start. Port 0 lets the
        // system pick a free port, and "stubs" is resolved against the working directory. When the
        // property is set, nothing is written to this buffer.
        if (server == null && System.getProperty("applock.server") == null) {
            server = CatalogServer.start(0, new File("stubs"), new PrintStream(output, true));
            ApiRequest.baseUrl = server.baseUrl();
        }
    }

    /** What the stand-in has written so far (install reports and mails). */
    static synchronized String output() {
        // Decoded with the platform's default charset.
        return output.toString();
    }

    /** Runs the main looper until the condition holds, while worker threads answer. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds with a 25 ms sleep between them, which is about 10 s of sleeping
        // before the test fails. A condition that is already true returns after a single idle,
        // without sleeping.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The sleep lets worker threads finish. What they post to the main looper runs at the
            // next idle.
            Thread.sleep(25);
        }
        fail("condition not reached");
    }

    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection until a test sets a NetworkInfo
        // back.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private StandIn() {
    }
}
