package arek.malang.polresapp;

import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import policeserver.PoliceServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app against the police server stand-in from stubs/, on the port of the test URL. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    /**
     * Also written as ANDROID_ID below, so this is the device id the app sends.
     */
    static final String DEVICE = "device-42";
    PoliceServer server = new PoliceServer();

    @Before
    public void startServer() throws Exception {
        // Set before the server starts, so the first request already carries DEVICE.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Volley works on its own threads. Sleeping lets responses arrive, and idling delivers
        // them on the main looper.
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the deadline, so a timeout fails the test.
        assertTrue(condition.call());
    }

    Callable<Boolean> toasted(String text) {
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Gives a request that should not exist time to show up, then runs the main looper. */
    void settle() throws InterruptedException {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
