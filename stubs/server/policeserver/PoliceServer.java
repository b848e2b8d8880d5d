package policeserver;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the police server behind GlobalUrl (system.php?act=...), which can't be had here: on
 * 127.0.0.1:8089 it keeps registrations, messages, photos and the operator's replies in memory and
 * answers the acts that the app calls. Run alone, each line "deviceId grup text" typed on its
 * standard input adds a reply.
 */
public class PoliceServer extends NanoHTTPD {

    public static final int PORT = 8089;

    public static class Kept {
        public final Map<String, String> fields;
        public final byte[] image;

        Kept(Map<String, String> fields, byte[] image) {
            this.fields = fields;
            this.image = image;
        }
    }

    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    public final List<Kept> messages = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> replies = new CopyOnWriteArrayList<>();

    public PoliceServer() {
        super("127.0.0.1", PORT);
    }

    /** The operator answers a device in a group; the reply gets the server's time. */
    public void addReply(String deviceId, String grup, String text) {
        Map<String, String> reply = new HashMap<>();
        reply.put("id", deviceId);
        reply.put("grup", grup);
        reply.put("message", text);
        reply.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        reply.put("timeServer", now());
        replies.add(reply);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static Map<String, String> pick(Map<String, String> params, String... keys) {
        Map<String, String> picked = new HashMap<>();
        for (String key : keys) {
            picked.put(key, params.get(key));
        }
        return picked;
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> files = new HashMap<>();
        try {
            session.parseBody(files);
            Map<String, String> params = session.getParms();
            String act = String.valueOf(params.get("act"));
            switch (act) {
                case "register":
                    registrations.add(pick(params, "deviceId", "nama", "ktp", "alamat", "telp"));
                    return newFixedLengthResponse("Registrasi berhasil");
                case "response_client":
                case "response_client_upload":
                    boolean upload = act.equals("response_client_upload");
                    Map<String, String> message = upload
                            ? pick(params, "deviceId", "toId", "lat", "lng")
                            : pick(params, "deviceId", "toId", "msg", "lat", "lng");
                    String time = now();
                    message.put("time", time);
                    byte[] image = upload ? Files.readAllBytes(new File(files.get("image")).toPath()) : null;
                    messages.add(new Kept(message, image));
                    return newFixedLengthResponse(new JSONObject().put("timeServer", time).toString());
                case "listen_client":
                    JSONArray answer = new JSONArray();
                    for (Map<String, String> reply : replies) {
                        if (reply.get("id").equals(params.get("id")) && reply.get("grup").equals(params.get("grup"))
                                && Long.parseLong(reply.get("timeServer")) > Long.parseLong(params.get("last_timestamp"))) {
                            answer.put(new JSONObject(pick(reply, "message", "date", "timeServer")));
                        }
                    }
                    return newFixedLengthResponse(answer.length() == 0 ? "" : answer.toString());
                default:
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "unknown act " + act);
            }
        } catch (IOException | ResponseException | JSONException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    public static void main(String[] args) throws IOException {
        PoliceServer server = new PoliceServer();
        server.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("Police server on http://127.0.0.1:" + PORT + "/system.php?act= ; type: deviceId grup text");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] parts = line.trim().split(" ", 3);
            if (parts.length == 3) {
                server.addReply(parts[0], parts[1], parts[2]);
            }
        }
        server.stop();
    }
}
