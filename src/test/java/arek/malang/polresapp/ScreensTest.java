/*
 * Checks screens that need no server: registration on first start, skipping it once a device id is
 * stored, the home tiles and panic button, the location-settings prompt and the document list.
 * Each test builds an activity with Robolectric and reads the intents it starts through
 * nextStarted.
 */
package arek.malang.polresapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toolbar;

import arek.malang.polresapp.util.DroidPrefs;
import arek.malang.polresapp.util.GlobalKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * getNextStartedActivity removes the intent it returns, so repeated calls walk the started
     * activities in order, and null means none was started.
     */
    private Intent nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartOpensRegistration() {
        // Without a stored device id, the screen stays open with its title and four input fields.
        RegistrasiActivity activity = Robolectric.buildActivity(RegistrasiActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals("Registrasi", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        for (int id : new int[]{R.id.nama, R.id.nomorKTPSIM, R.id.alamat, R.id.nomorHp}) {
            assertTrue(activity.findViewById(id) instanceof EditText);
        }
    }

    @Test
    public void storedDeviceIdSkipsRegistration() {
        // Any stored device id makes the registration screen finish at once and open MainActivity.
        DroidPrefs.apply(RuntimeEnvironment.getApplication(), GlobalKey.DeviceId, "device-1");
        RegistrasiActivity activity = Robolectric.buildActivity(RegistrasiActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void homeTilesOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settings dialog must not appear here; the location-provider test shows the case that
        // makes it appear.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        activity.findViewById(R.id.menuLapor).performClick();
        // The report and suggestion tiles open ChatMode with their group in TYPE_CONTENT; -1 would
        // mean the extra is missing.
        assertEquals(ChatMode.IS_LAPORAN, nextStarted(activity).getIntExtra(ChatMode.TYPE_CONTENT, -1));
        activity.findViewById(R.id.menuSaran).performClick();
        assertEquals(ChatMode.IS_SARAN, nextStarted(activity).getIntExtra(ChatMode.TYPE_CONTENT, -1));
        activity.findViewById(R.id.menuWeb).performClick();
        Intent web = nextStarted(activity);
        // The web tile opens a fixed address with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.malangkotanews.com/", web.getDataString());
        activity.findViewById(R.id.menuInformasi).performClick();
        assertEquals(ListData.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void threePanicTapsOpenPanicChat() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first two taps only toast how many taps remain. Nothing starts until the third,
        // which opens the panic chat.
        activity.findViewById(R.id.panic).performClick();
        assertEquals("Tap 2 lagi untuk meminta bantuan darurat", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.panic).performClick();
        assertEquals("Tap 1 lagi untuk meminta bantuan darurat", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));
        activity.findViewById(R.id.panic).performClick();
        Intent chat = nextStarted(activity);
        assertEquals(ChatMode.class.getName(), chat.getComponent().getClassName());
        assertEquals(ChatMode.IS_PANIC, chat.getIntExtra(ChatMode.TYPE_CONTENT, -1));
    }

    @Test
    public void noLocationProviderOffersSettings() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Turning both providers off makes MainActivity show the settings prompt on creation.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the button's click through the main looper, after which the location settings
        // screen has been started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(activity).getAction());
    }

    @Test
    public void documentRowsOpenTheirPdf() {
        ListData list = Robolectric.buildActivity(ListData.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listMenu);
        // Five rows, each mapped in order to a PDF asset name that is passed as the nama extra.
        assertEquals(5, rows.getAdapter().getCount());
        String[] assets = {"skck.pdf", "senpi.pdf", "handak.pdf", "BPKB.pdf", "SIM.pdf"};
        for (int i = 0; i < assets.length; i++) {
            rows.performItemClick(null, i, i);
            Intent pdf = nextStarted(list);
            assertEquals(assets[i], pdf.getStringExtra("nama"));
            // Each started intent is fed to PDFviewer, which must open without finishing.
            assertFalse(Robolectric.buildActivity(PDFviewer.class, pdf).setup().get().isFinishing());
        }
    }
}
