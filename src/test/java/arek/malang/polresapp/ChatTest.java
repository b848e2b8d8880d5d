package arek.malang.polresapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends ServerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void registeredWithPosition() {
        DroidPrefs.apply(app, GlobalKey.DeviceId, DEVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-7.98);
        location.setLongitude(112.63);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private ChatMode open(int group) {
        return Robolectric.buildActivity(ChatMode.class, new Intent(app, ChatMode.class).putExtra(ChatMode.TYPE_CONTENT, group)).setup().get();
    }

    private ListView rows(ChatMode chat) {
        return (ListView) chat.findViewById(R.id.listView);
    }

    private ChatMessage row(ChatMode chat, int position) {
        return (ChatMessage) rows(chat).getAdapter().getItem(position);
    }

    private Callable<Boolean> rowCount(final ChatMode chat, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(chat).getAdapter().getCount() == count;
            }
        };
    }

    private Callable<Boolean> sent(final String msg, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int found = 0;
                for (policeserver.PoliceServer.Kept kept : server.messages) {
                    found += msg.equals(kept.fields.get("msg")) ? 1 : 0;
                }
                return found == count;
            }
        };
    }

    private void send(ChatMode chat, String text) {
        ((EditText) chat.findViewById(R.id.et_message)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void sentMessageReachesServerAndIsStoredAsMine() throws Exception {
        ChatMode chat = open(ChatMode.IS_LAPORAN);
        send(chat, "Ada kecelakaan");
        waitUntil(rowCount(chat, 1));
        Map<String, String> kept = server.messages.get(0).fields;
        assertEquals(DEVICE, kept.get("deviceId"));
        assertEquals("2", kept.get("toId"));
        assertEquals("Ada kecelakaan", kept.get("msg"));
        assertEquals("-7.98", kept.get("lat"));
        assertEquals("112.63", kept.get("lng"));
        assertEquals(kept.get("time"), DroidPrefs.getString(app, GlobalKey.LastTimeServer, ""));
        assertTrue(row(chat, 0).isMine() && !row(chat, 0).isImage());
        assertEquals(0, rows(chat).getAdapter().getItemViewType(0));
        assertEquals("Ada kecelakaan", ChatMessage.getALl(ChatMode.IS_LAPORAN).get(0).getContent());

        send(chat, "");
        settle();
        assertEquals(1, server.messages.size());
    }

    @Test
    public void reopenedChatListsStoredMessagesOfItsGroup() {
        ChatMessage mine = new ChatMessage("Saran lama", true, false);
        mine.setGrup(ChatMode.IS_SARAN);
        mine.save();
        ChatMessage other = new ChatMessage("Laporan lama", true, false);
        other.setGrup(ChatMode.IS_LAPORAN);
        other.save();
        ChatMode chat = open(ChatMode.IS_SARAN);
        assertEquals(1, rows(chat).getAdapter().getCount());
        assertEquals("Saran lama", row(chat, 0).getContent());
    }

    @Test
    public void replyAfterCursorIsShownOnceAndStored() throws Exception {
        DroidPrefs.apply(app, GlobalKey.LastTimeServer, String.valueOf(System.currentTimeMillis() / 1000 - 10));
        ChatMode chat = open(ChatMode.IS_SARAN);
        server.addReply(DEVICE, "1", "Terima kasih atas sarannya");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(rowCount(chat, 1));
        assertFalse(row(chat, 0).isMine());
        assertEquals(1, rows(chat).getAdapter().getItemViewType(0));
        assertEquals("Terima kasih atas sarannya", ChatMessage.getALl(ChatMode.IS_SARAN).get(0).getContent());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertEquals(1, rows(chat).getAdapter().getCount());
        assertEquals(1, ChatMessage.getALl(ChatMode.IS_SARAN).size());
    }

    @Test
    public void panicSendsDangerAndSafeEndsIt() throws Exception {
        ChatMode chat = open(ChatMode.IS_PANIC);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.safeHelp).getVisibility());
        waitUntil(sent("Saya dalam Bahaya", 1));
        assertEquals("0", server.messages.get(0).fields.get("toId"));
        assertEquals("-7.98", server.messages.get(0).fields.get("lat"));
        assertEquals("112.63", server.messages.get(0).fields.get("lng"));

        chat.findViewById(R.id.btn_safe).performClick();
        assertEquals("Tap 2 lagi untuk menandakan anda sudah aman", ShadowToast.getTextOfLatestToast());
        chat.findViewById(R.id.btn_safe).performClick();
        assertEquals("Tap 1 lagi untuk menandakan anda sudah aman", ShadowToast.getTextOfLatestToast());
        assertFalse(chat.isFinishing());
        chat.findViewById(R.id.btn_safe).performClick();
        assertTrue(chat.isFinishing());
        waitUntil(sent("Saya Aman", 1));

        ChatMode again = open(ChatMode.IS_PANIC);
        again.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Apakah Anda sudah aman?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isFinishing());
        again.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        waitUntil(sent("Saya Aman", 2));
    }

    @Test
    public void networkFailureToasts() throws Exception {
        server.stop();
        ChatMode chat = open(ChatMode.IS_LAPORAN);
        send(chat, "Halo");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Jaringan Bermasalah".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(ChatMessage.getALl(ChatMode.IS_LAPORAN).isEmpty());
    }
}
