/*
 * Volley calls getBody to get the whole request in memory: four text parts, the photo bytes read
 * from disk, then a closing boundary. getBodyContentType names the same boundary that the parts
 * use, which lets the server split the body.
 */
package arek.malang.polresapp.util;

import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.request.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * POSTs a photo as multipart/form-data: the fields deviceId, toId (the message's group), lat and
 * lng, then the file as "image".
 */
public class ImageUploadHelper extends StringRequest {
    /**
     * Set once per request from its creation time, so the header and the body always agree.
     */
    private final String boundary = "PolresApp" + System.currentTimeMillis();
    private final File file;
    private final ChatMessage message;
    private final String deviceId;

    public ImageUploadHelper(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                             File file, ChatMessage message, String deviceId) {
        super(Method.POST, url, listener, errorListener);
        this.file = file;
        this.message = message;
        this.deviceId = deviceId;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            writeField(body, "deviceId", deviceId);
            // The group number goes out as toId; for example, grup 2 gives "2".
            writeField(body, "toId", String.valueOf(message.getGrup()));
            // String concatenation turns a null lat or lng into the text "null".
            writeField(body, "lat", message.getLat());
            writeField(body, "lng", message.getLng());
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            // The buffer is sized to the file, and readFully either fills it exactly or throws
            // EOFException.
            byte[] data = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(data);
            in.close();
            body.write(data);
            // The leading CRLF ends the image bytes, and the trailing "--" marks this as the last
            // boundary.
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            return body.toByteArray();
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so an IOException, such as a missing file,
            // is passed on as one.
            throw new AuthFailureError(e.getMessage());
        }
    }

    /**
     * Each part ends with CRLF, so the next "--boundary" starts on its own line.
     */
    private void writeField(ByteArrayOutputStream body, String name, String value) throws IOException {
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + value + "\r\n").getBytes("UTF-8"));
    }
}
