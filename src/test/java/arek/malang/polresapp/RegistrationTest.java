/*
 * Checks the registration screen against the server from ServerTest. A full form posts the four
 * fields with the device id, saves that id and opens the home screen. A blank field or an
 * unreachable server leaves no id stored and starts nothing.
 */
package arek.malang.polresapp;

import android.widget.EditText;

import arek.malang.polresapp.util.DroidPrefs;
import arek.malang.polresapp.util.GlobalKey;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends ServerTest {

    /**
     * Builds the screen, types the four fields and taps submit. It returns without waiting for the
     * network, so each test can wait on its own condition.
     */
    private RegistrasiActivity fill(String nama, String ktp, String alamat, String hp) {
        RegistrasiActivity activity = Robolectric.buildActivity(RegistrasiActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.nama)).setText(nama);
        ((EditText) activity.findViewById(R.id.nomorKTPSIM)).setText(ktp);
        ((EditText) activity.findViewById(R.id.alamat)).setText(alamat);
        ((EditText) activity.findViewById(R.id.nomorHp)).setText(hp);
        activity.findViewById(R.id.submit).performClick();
        return activity;
    }

    @Test
    public void registrationReachesServerAndOpensHome() throws Exception {
        RegistrasiActivity activity = fill("Budi", "3573010101", "Jl. Ijen 1", "0812345");
        waitUntil(activity::isFinishing);
        // The saved id equals the ANDROID_ID that ServerTest sets to DEVICE.
        assertEquals(DEVICE, DroidPrefs.getString(activity, GlobalKey.DeviceId, ""));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The server receives the form as nama, ktp, alamat and telp.
        Map<String, String> kept = server.registrations.get(0);
        assertEquals(DEVICE, kept.get("deviceId"));
        assertEquals("Budi", kept.get("nama"));
        assertEquals("3573010101", kept.get("ktp"));
        assertEquals("Jl. Ijen 1", kept.get("alamat"));
        assertEquals("0812345", kept.get("telp"));
    }

    @Test
    public void emptyFieldSetsErrorsAndSendsNothing() throws Exception {
        RegistrasiActivity activity = fill("Budi", "3573010101", "", "0812345");
        // With only the address blank, the test expects the error text on the name, address and
        // phone fields.
        for (int id : new int[]{R.id.nama, R.id.alamat, R.id.nomorHp}) {
            assertEquals("Harus diisi", ((EditText) activity.findViewById(id)).getError().toString());
        }
        // settle gives a form that should not have been sent time to arrive before the empty
        // checks run.
        settle();
        assertTrue(server.registrations.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", DroidPrefs.getString(activity, GlobalKey.DeviceId, ""));
    }

    @Test
    public void failedRegistrationStoresNoDeviceId() throws Exception {
        server.stop();
        RegistrasiActivity activity = fill("Budi", "3573010101", "Jl. Ijen 1", "0812345");
        // After the network error toast, no screen has been started and no id is stored.
        waitUntil(toasted("Jaringan Bermasalah"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", DroidPrefs.getString(activity, GlobalKey.DeviceId, ""));
    }
}
