/*
 * Drives the chat screen, ChatMode, through Robolectric against the server started by ServerTest,
 * and checks both what reaches the server and what is kept locally. Each test starts with a stored
 * device id, a simulated GPS fix at -7.98, 112.63 and a registered media provider. It then opens
 * ChatMode for one group and types, taps or answers the camera. The server records each post in
 * messages, and the assertions read its fields map and image bytes. ChatMessage.getAll shows what
 * the SQLite store kept.
 */
package arek.malang.polresapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import arek.malang.polresapp.util.ChatMessage;
import arek.malang.polresapp.util.DroidPrefs;
import arek.malang.polresapp.util.GlobalKey;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make Bitmap compress and decode work on real pixels, so the written and the
 * uploaded pictures have true sizes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends ServerTest {
    /**
     * Application context, shared by the setup and the assertions, for preferences and the
     * location service.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The device's media provider, absent in Robolectric: a scanned file's Uri is the file's own. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            // Returning true tells the framework that the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void registeredWithPosition() {
        // Registering under MediaStore.AUTHORITY makes media store calls made during a test land
        // in MediaProvider; doing it in @Before gives every test the provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Storing DEVICE as the device id lets the deviceId checks compare against the same value
        // that ServerTest puts in ANDROID_ID.
        DroidPrefs.apply(app, GlobalKey.DeviceId, DEVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-7.98);
        location.setLongitude(112.63);
        // Sets the GPS provider's last known fix. The tests then expect lat "-7.98" and lng
        // "112.63" as the text of these doubles.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /**
     * setup() runs create, start and resume, so whatever ChatMode does on opening, such as the
     * panic group's first message, has begun before the test continues.
     */
    private ChatMode open(int group) {
        return Robolectric.buildActivity(ChatMode.class, new Intent(app, ChatMode.class).putExtra(ChatMode.TYPE_CONTENT, group)).setup().get();
    }

    private ListView rows(ChatMode chat) {
        return (ListView) chat.findViewById(R.id.listView);
    }

    private ChatMessage row(ChatMode chat, int position) {
        // The adapter items are the ChatMessage rows, read in list order.
        return (ChatMessage) rows(chat).getAdapter().getItem(position);
    }

    private int rowCount(ChatMode chat) {
        return rows(chat).getAdapter().getCount();
    }

    /**
     * Counts the posts whose msg field equals the text, so a repeated message, such as the second
     * "Saya Aman", shows up as a higher count.
     */
    private long sent(String msg) {
        return server.messages.stream().filter(kept -> msg.equals(kept.fields.get("msg"))).count();
    }

    /**
     * Writes a row straight into SQLite as one of mine, without the server, to set up history
     * before a screen opens.
     */
    private static void store(String content, int group) {
        ChatMessage mine = new ChatMessage(content, true, false);
        mine.setGrup(group);
        mine.save();
    }

    private void send(ChatMode chat, String text) {
        ((EditText) chat.findViewById(R.id.et_message)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void sentMessageReachesServerAndIsStoredAsMine() throws Exception {
        ChatMode chat = open(ChatMode.IS_LAPORAN);
        send(chat, "Ada kecelakaan");
        // Waits until the sent row is listed; the assertions below expect the server to hold the
        // post by then.
        waitUntil(() -> rowCount(chat) == 1);
        Map<String, String> kept = server.messages.get(0).fields;
        assertEquals(DEVICE, kept.get("deviceId"));
        // The report group must reach the server as toId "2".
        assertEquals("2", kept.get("toId"));
        assertEquals("Ada kecelakaan", kept.get("msg"));
        assertEquals("-7.98", kept.get("lat"));
        assertEquals("112.63", kept.get("lng"));
        // The time value the app sent is also kept under LastTimeServer.
        assertEquals(kept.get("time"), DroidPrefs.getString(app, GlobalKey.LastTimeServer, ""));
        assertTrue(row(chat, 0).isMine() && !row(chat, 0).isImage());
        // View type 0 marks an own text row; the other tests check that 1 is a received row and 2
        // an image row.
        assertEquals(0, rows(chat).getAdapter().getItemViewType(0));
        assertEquals("Ada kecelakaan", ChatMessage.getAll(ChatMode.IS_LAPORAN).get(0).getContent());

        // An empty message must send nothing. settle gives a stray post time to arrive before the
        // count is checked.
        send(chat, "");
        settle();
        assertEquals(1, server.messages.size());
    }

    @Test
    public void reopenedChatListsStoredMessagesOfItsGroup() {
        // Rows of two groups share one table, and only the SARAN row may be listed.
        store("Saran lama", ChatMode.IS_SARAN);
        store("Laporan lama", ChatMode.IS_LAPORAN);
        ChatMode chat = open(ChatMode.IS_SARAN);
        assertEquals(1, rowCount(chat));
        assertEquals("Saran lama", row(chat, 0).getContent());
    }

    @Test
    public void replyAfterCursorIsShownOnceAndStored() throws Exception {
        // A stored panic row, which must remain the only row of its group after the reply is
        // handled.
        store("Saya dalam Bahaya", ChatMode.IS_PANIC);
        // Sets the cursor ten seconds before now, in epoch seconds. With now at 1000 it is 990, so
        // a reply added afterwards is newer than the cursor.
        DroidPrefs.apply(app, GlobalKey.LastTimeServer, String.valueOf(System.currentTimeMillis() / 1000 - 10));
        ChatMode chat = open(ChatMode.IS_SARAN);
        // The server queues a reply for this device addressed to "1", which the test expects to
        // see in the SARAN chat.
        server.addReply(DEVICE, "1", "Terima kasih atas sarannya");
        // Advances the main looper's clock by two seconds so that work scheduled by the screen can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> rowCount(chat) == 1);
        assertFalse(row(chat, 0).isMine());
        assertEquals(1, rows(chat).getAdapter().getItemViewType(0));
        assertEquals("Terima kasih atas sarannya", ChatMessage.getAll(ChatMode.IS_SARAN).get(0).getContent());

        // A second two-second period and settle must not add the same reply again, either on
        // screen or in the store.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertEquals(1, rowCount(chat));
        assertEquals(1, ChatMessage.getAll(ChatMode.IS_SARAN).size());
        assertEquals(1, ChatMessage.getAll(ChatMode.IS_PANIC).size());
    }

    @Test
    public void panicSendsDangerAndSafeEndsIt() throws Exception {
        ChatMode chat = open(ChatMode.IS_PANIC);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.safeHelp).getVisibility());
        // Opening the panic chat is enough to post the danger message, with toId "0" and the
        // simulated position.
        waitUntil(() -> sent("Saya dalam Bahaya") == 1);
        assertEquals("0", server.messages.get(0).fields.get("toId"));
        assertEquals("-7.98", server.messages.get(0).fields.get("lat"));
        assertEquals("112.63", server.messages.get(0).fields.get("lng"));

        // Three taps count down in toasts. Only the third one finishes the screen and sends "Saya
        // Aman".
        chat.findViewById(R.id.btn_safe).performClick();
        assertEquals("Tap 2 lagi untuk menandakan anda sudah aman", ShadowToast.getTextOfLatestToast());
        chat.findViewById(R.id.btn_safe).performClick();
        assertEquals("Tap 1 lagi untuk menandakan anda sudah aman", ShadowToast.getTextOfLatestToast());
        assertFalse(chat.isFinishing());
        chat.findViewById(R.id.btn_safe).performClick();
        assertTrue(chat.isFinishing());
        waitUntil(() -> sent("Saya Aman") == 1);

        // A second panic session, in which pressing back asks for confirmation instead of closing.
        ChatMode again = open(ChatMode.IS_PANIC);
        again.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Apakah Anda sudah aman?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog button's click is handled through the main looper, so the looper is idled
        // before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isFinishing());
        again.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        // The positive answer ends this session too, which makes two safe messages in all.
        waitUntil(() -> sent("Saya Aman") == 2);
    }

    @Test
    public void networkFailureToasts() throws Exception {
        // With the server down before sending, the error toast appears and the failed message is
        // not stored.
        server.stop();
        ChatMode chat = open(ChatMode.IS_LAPORAN);
        send(chat, "Halo");
        waitUntil(toasted("Jaringan Bermasalah"));
        assertTrue(ChatMessage.getAll(ChatMode.IS_LAPORAN).isEmpty());
    }

    /**
     * Clicks the image button, checks that a camera capture was started and returns the file named
     * by its EXTRA_OUTPUT Uri. peek leaves the intent in place for answerCamera to take.
     */
    private File capture(ChatMode chat) {
        chat.findViewById(R.id.iv_image).performClick();
        Intent camera = shadowOf(chat).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        return new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    private void answerCamera(ChatMode chat, int result) {
        // Delivers the result for the camera intent with no data Intent, so the screen must rely
        // on the file it asked for.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, result, null);
    }

    private static void takePicture(File photo) throws Exception {
        FileOutputStream out = new FileOutputStream(photo);
        // Writes a 1600 by 1000 JPEG at quality 100 where the camera would have saved it.
        Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
    }

    @Test
    public void photoReportUploadsResizedJpeg() throws Exception {
        ChatMode chat = open(ChatMode.IS_LAPORAN);
        File photo = capture(chat);
        // Photos go into a PolresApp folder on external storage, named "report" followed by digits
        // and ".jpg".
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PolresApp"), photo.getParentFile());
        assertTrue(photo.getName().matches("report\\d+\\.jpg"));
        takePicture(photo);
        answerCamera(chat, Activity.RESULT_OK);
        // A progress dialog shows while the upload runs and is gone after the success toast.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(toasted("Sukses"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Map<String, String> kept = server.messages.get(0).fields;
        assertEquals(DEVICE, kept.get("deviceId"));
        assertEquals("2", kept.get("toId"));
        assertEquals("-7.98", kept.get("lat"));
        assertEquals("112.63", kept.get("lng"));
        byte[] image = server.messages.get(0).image;
        Bitmap uploaded = BitmapFactory.decodeByteArray(image, 0, image.length);
        // The upload is 800 by 500, half of 1600 by 1000 on each side, so the size is reduced with
        // the aspect ratio kept.
        assertEquals(800, uploaded.getWidth());
        assertEquals(500, uploaded.getHeight());
        assertEquals(2, rows(chat).getAdapter().getItemViewType(0));
        // The stored row keeps the local photo path as its content.
        assertEquals(photo.getPath(), ChatMessage.getAll(ChatMode.IS_LAPORAN).get(0).getContent());
    }

    @Test
    public void photoCancelMissingFileAndUploadFailureToast() throws Exception {
        ChatMode chat = open(ChatMode.IS_LAPORAN);
        capture(chat);
        // Cancelling the camera only shows a toast.
        answerCamera(chat, Activity.RESULT_CANCELED);
        assertEquals("Dibatalkan", ShadowToast.getTextOfLatestToast());
        // An OK result whose file was deleted asks the user to try again.
        capture(chat).delete();
        answerCamera(chat, Activity.RESULT_OK);
        assertEquals("Silahkan coba lagi", ShadowToast.getTextOfLatestToast());

        // An upload to a stopped server toasts its failure and stores no row.
        server.stop();
        takePicture(capture(chat));
        answerCamera(chat, Activity.RESULT_OK);
        waitUntil(toasted("Upload Gambar gagal"));
        assertTrue(ChatMessage.getAll(ChatMode.IS_LAPORAN).isEmpty());
    }
}
