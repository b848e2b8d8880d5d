/*
 * Runs one chat screen whose mode (panic, suggestion or report) comes from the TYPE_CONTENT intent
 * extra and is sent to the server as the chat group. Typed text, the fixed panic and safe
 * messages, and camera photos go to the server through the shared Volley queue. Each one is saved
 * and listed locally only after the server answers with success. While the activity is resumed, a
 * handler polls for replies every two seconds and sends mTimeServer as last_timestamp; both send
 * replies and poll replies update that value. Panic mode sends its alert as soon as the screen
 * opens and asks for confirmation before leaving.
 */
package arek.malang.polresapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import arek.malang.polresapp.model.ModelSendChat;
import arek.malang.polresapp.util.ChatMessage;
import arek.malang.polresapp.util.ChatMessageAdapter;
import arek.malang.polresapp.util.DroidPrefs;
import arek.malang.polresapp.util.GPSHelper;
import arek.malang.polresapp.util.GlobalKey;
import arek.malang.polresapp.util.GlobalUrl;
import arek.malang.polresapp.util.ImageUploadHelper;
import arek.malang.polresapp.util.LoadingHelper;
import arek.malang.polresapp.util.MyVolley;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ChatMode extends AppCompatActivity {

    /**
     * Mode codes for TYPE_CONTENT. The chosen value is also sent as toId and grup, stored as each
     * message's group, and passed to ChatMessage.getAll when the history is loaded.
     */
    public static int IS_PANIC = 0;
    public static int IS_SARAN = 1;
    public static int IS_LAPORAN = 2;
    public static String TYPE_CONTENT = "typeContent";
    private int contentChat;
    private String directoryPath;
    private String namePhoto;
    private GPSHelper gpsHelper;
    private ListView mListView;
    private EditText mEditTextMessage;
    private Button mButtonSend;
    private Toolbar mToolbar;
    private ChatMessageAdapter mAdapter;
    /**
     * Server time string sent as last_timestamp on each poll. It starts from the stored
     * LastTimeServer value, with the current device time in Unix seconds given as the default
     * argument.
     */
    private String mTimeServer;
    private Toast toast;
    /**
     * Request code for the camera intent; onActivityResult only processes a result that carries
     * this code.
     */
    public static int REQ_CAP_PHOTO = 1235;
    /**
     * The handler and runnable drive the poll loop: onResume posts runnable, each successful poll
     * reposts it, and onPause or a failed poll removes it.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    private ImageView mTakePhoto;
    /**
     * Shared Volley queue used by the text send, the poll and the image upload requests.
     */
    RequestQueue queue = MyVolley.getRequestQueue();
    /**
     * Taps still needed before the safe button sends. It counts 2, 1, then 0, so the third tap
     * sends.
     */
    private int counterTap = 2;
    /**
     * Offset in seconds added to every timestamp. It is never reassigned in this class, so times
     * stay plain device Unix seconds.
     */
    private long kebutuhan = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_mode);
        gpsHelper = new GPSHelper(this);
        // Milliseconds are divided down to whole seconds, e.g. 1234567 ms becomes 1234.
        long timeDefault = Calendar.getInstance().getTimeInMillis() / 1000 + kebutuhan;
        mTimeServer = DroidPrefs.getString(this, GlobalKey.LastTimeServer, String.valueOf(timeDefault));
        // A missing extra falls back to 0, which equals IS_PANIC, so such a launch also sends the
        // panic alert.
        contentChat = getIntent().getIntExtra(TYPE_CONTENT, 0);

        // In panic mode the safe/help bar is shown and the alert is sent at once with the current
        // GPS coordinates, before any user input.
        if (contentChat == IS_PANIC) {
            LinearLayout safeHelp = (LinearLayout) findViewById(R.id.safeHelp);
            safeHelp.setVisibility(View.VISIBLE);
            Button help = (Button) findViewById(R.id.btn_help);
            Button mSafe = (Button) findViewById(R.id.btn_safe);
            long time = Calendar.getInstance().getTimeInMillis() / 1000 + kebutuhan;
            ModelSendChat sendChat = new ModelSendChat();
            sendChat.setDeviceId(DroidPrefs.getString(this, GlobalKey.DeviceId, ""));
            sendChat.setMsg("Saya dalam Bahaya");
            sendChat.setToId(String.valueOf(contentChat));
            sendChat.setTime(time);
            sendChat.setLat(gpsHelper.getLatitude());
            sendChat.setLng(gpsHelper.getLongitude());
            kirimPesanKeServer(sendChat);

            mSafe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long time = Calendar.getInstance().getTimeInMillis() / 1000 + kebutuhan;
                    if (toast != null) {
                        toast.cancel();
                    }
                    // Tap 1 shows 2 and sets counterTap to 1, tap 2 shows 1 and sets it to 0, and
                    // tap 3 falls to the else branch and sends.
                    if (counterTap >= 1) {
                        toast = Toast.makeText(ChatMode.this, "Tap " + counterTap + " lagi untuk menandakan anda sudah aman", Toast.LENGTH_SHORT);
                        toast.show();
                        counterTap--;
                    } else {
                        if (counterTap == 0) {
                            ModelSendChat sendChat = new ModelSendChat();
                            sendChat.setDeviceId(DroidPrefs.getString(ChatMode.this, GlobalKey.DeviceId, ""));
                            sendChat.setMsg("Saya Aman");
                            sendChat.setToId(String.valueOf(contentChat));
                            sendChat.setTime(time);
                            sendChat.setLat(gpsHelper.getLatitude());
                            sendChat.setLng(gpsHelper.getLongitude());
                            kirimPesanKeServer(sendChat);
                            // finish() closes the screen after the request is queued; the response
                            // listener runs later and still saves the local record.
                            finish();
                            counterTap = 2;
                        }
                        // The 2-second reset is posted only from the sending tap, so the first two
                        // taps here have no time limit, unlike the panic button on the home
                        // screen.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                counterTap = 2;
                            }
                        }, 2000);
                    }
                }
            });
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mListView = (ListView) findViewById(R.id.listView);
        mButtonSend = (Button) findViewById(R.id.btn_send);
        mEditTextMessage = (EditText) findViewById(R.id.et_message);
        mTakePhoto = (ImageView) findViewById(R.id.iv_image);

        // The history for this mode is loaded before polling starts, so later server replies are
        // appended after it.
        mAdapter = new ChatMessageAdapter(this, new ArrayList<ChatMessage>());
        mListView.setAdapter(mAdapter);
        mAdapter.addAll(ChatMessage.getAll(contentChat));

        mToolbar.setTitleTextColor(Color.WHITE);
        mButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = mEditTextMessage.getText().toString();
                // Empty input is ignored. The field is cleared right away, but the text appears in
                // the list only after the server accepts it.
                if (!TextUtils.isEmpty(message)) {
                    mEditTextMessage.setText("");
                    long time = Calendar.getInstance().getTimeInMillis() / 1000 + kebutuhan;
                    ModelSendChat sendChat = new ModelSendChat();
                    sendChat.setDeviceId(DroidPrefs.getString(ChatMode.this, GlobalKey.DeviceId, ""));
                    sendChat.setMsg(message);
                    sendChat.setToId(String.valueOf(contentChat));
                    sendChat.setTime(time);
                    sendChat.setLat(gpsHelper.getLatitude());
                    sendChat.setLng(gpsHelper.getLongitude());
                    kirimPesanKeServer(sendChat);
                }
            }
        });

        // Buat folder PolresApp di penyimpanan eksternal
        directoryPath = Environment.getExternalStorageDirectory() + "/PolresApp";
        File folder = new File(directoryPath);
        boolean success = true;
        // mkdir creates only the last folder level. Its result is only logged, and getPhoto writes
        // into this folder either way.
        if (!folder.exists()) {
            success = folder.mkdir();
        }
        Log.d("Create dir", "onCreate " + success);

        mTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPhoto();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In panic mode, leaving requires confirming safety. "Ya" sends the safe message and
        // closes the screen, and "Tidak" keeps it open; other modes go back normally.
        if (contentChat == IS_PANIC) {
            new AlertDialog.Builder(this).setTitle("Pesan")
                    .setMessage("Apakah Anda sudah aman?")
                    .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            long time = Calendar.getInstance().getTimeInMillis() / 1000 + kebutuhan;
                            ModelSendChat sendChat = new ModelSendChat();
                            sendChat.setDeviceId(DroidPrefs.getString(ChatMode.this, GlobalKey.DeviceId, ""));
                            sendChat.setMsg("Saya Aman");
                            sendChat.setToId(String.valueOf(contentChat));
                            sendChat.setTime(time);
                            sendChat.setLat(gpsHelper.getLatitude());
                            sendChat.setLng(gpsHelper.getLongitude());
                            kirimPesanKeServer(sendChat);
                            finish();
                            ChatMode.super.onBackPressed();
                        }
                    }).setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Posts deviceId, toId, msg, lat and lng; the local time is not sent but is kept on the local
     * record. On success the reply's timeServer is stored in the field and in preferences, then
     * the message is saved and listed as the user's own. A reply without that JSON field only logs
     * the exception, and the message is still saved. On a network or HTTP error only a toast
     * appears and nothing is stored.
     */
    private void kirimPesanKeServer(final ModelSendChat cMsg) {
        StringRequest request = new StringRequest(Request.Method.POST, GlobalUrl.SEND_MSG, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Timber.d("respon sukses ->" + response);
                try {
                    JSONObject timeServer = new JSONObject(response);
                    // timeServer is read as a string and later sent back unchanged as
                    // last_timestamp.
                    mTimeServer = timeServer.getString("timeServer");
                    // Stores the time string under LastTimeServer; onCreate reads that key back
                    // to restore mTimeServer.
                    DroidPrefs.apply(ChatMode.this, GlobalKey.LastTimeServer, mTimeServer);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ChatMessage message = new ChatMessage();
                message.setContent(cMsg.getMsg());
                message.setIsImage(false);
                message.setIsMine(true);
                message.setLat(String.valueOf(cMsg.getLat()));
                message.setLng(String.valueOf(cMsg.getLng()));
                message.setTime(String.valueOf(cMsg.getTime()));
                message.setGrup(contentChat);
                message.save();
                // The message is added after save, so every listed own message has also been
                // stored.
                mAdapter.add(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Timber.e("errornya -> " + volleyError.getMessage());
                Toast.makeText(ChatMode.this, "Jaringan Bermasalah", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("deviceId", cMsg.getDeviceId());
                params.put("toId", String.valueOf(contentChat));
                params.put("msg", cMsg.getMsg());
                params.put("lat", String.valueOf(cMsg.getLat()));
                params.put("lng", String.valueOf(cMsg.getLng()));
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Only builds the runnable; onResume posts it. It is rebuilt on every resume, and onPause
     * removes that same reference.
     */
    private void refreshChat() {
        runnable = new Runnable() {
            @Override
            public void run() {
                Timber.d("refresh");
                getChatFromServer();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshChat();
        // The first poll runs two seconds after resume.
        handler.postDelayed(runnable, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the pending poll so none stays scheduled while paused.
        handler.removeCallbacks(runnable);
    }

    /**
     * Polls with id, grup and last_timestamp. On success the runnable is reposted for two seconds
     * later before parsing, so polling continues even after an empty or malformed reply. An error
     * removes it, so polling stops until the next onResume. The reply is read as a JSON array, and
     * each element becomes a saved incoming text message with "-" coordinates and its date as its
     * time.
     */
    private void getChatFromServer() {
        StringRequest request = new StringRequest(Request.Method.POST, GlobalUrl.GET_MSG, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Timber.d("respon sukses ->" + response);
                handler.postDelayed(runnable, 2000);
                // An empty body skips parsing, but the next poll is already scheduled.
                if (!response.isEmpty()) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            ChatMessage message = new ChatMessage();
                            message.setContent(object.getString("message"));
                            message.setIsImage(false);
                            message.setIsMine(false);
                            message.setLat("-");
                            message.setLng("-");
                            message.setTime(object.getString("date"));
                            message.setGrup(contentChat);
                            message.save();
                            mAdapter.add(message);

                            // Any element may carry timeServer, and the last one seen wins, e.g.
                            // elements with 100 and 105 leave 105. Unlike the send path, this
                            // value is not written to preferences.
                            if (object.has("timeServer")) {
                                mTimeServer = object.getString("timeServer");
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error ends the loop; elements handled before it stay saved and
                        // listed.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Timber.e("errornya -> " + volleyError.getMessage());
                Toast.makeText(ChatMode.this, "Jaringan Bermasalah", Toast.LENGTH_SHORT).show();
                handler.removeCallbacks(runnable);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", DroidPrefs.getString(ChatMode.this, GlobalKey.DeviceId, ""));
                params.put("grup", String.valueOf(contentChat));
                params.put("last_timestamp", mTimeServer);
                return params;
            }
        };

        queue.add(request);
    }

    private void sendMessage(String message) {
        ChatMessage chatMessage = new ChatMessage(message, true, false);
        mAdapter.add(chatMessage);
        mimicOtherMessage(message);
    }

    private void sendMessage(String message, boolean isImage) {
        ChatMessage chatMessage = new ChatMessage(message, true, isImage);
        mAdapter.add(chatMessage);
    }

    private void mimicOtherMessage(String message) {
        ChatMessage chatMessage = new ChatMessage(message, false, false);
        mAdapter.add(chatMessage);
    }

    private void sendMessage() {
        ChatMessage chatMessage = new ChatMessage(null, true, true);
        mAdapter.add(chatMessage);

        mimicOtherMessage();
    }

    private void mimicOtherMessage() {
        ChatMessage chatMessage = new ChatMessage(null, false, true);
        mAdapter.add(chatMessage);
    }

    /**
     * The file name uses the current milliseconds, so each capture gets a new name. namePhoto is
     * kept in a field because onActivityResult rebuilds the same path from it and directoryPath.
     * The camera app writes the full-size image to that file through EXTRA_OUTPUT.
     */
    private void getPhoto() {
        Calendar cal = Calendar.getInstance();
        namePhoto = "report" + cal.getTimeInMillis();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory() + "/PolresApp", namePhoto + ".jpg");
        Uri photoPath = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoPath);
        startActivityForResult(intent, REQ_CAP_PHOTO);
    }

    /**
     * Overwrites the file at dataPath with a JPEG at quality 85. On IOException the error is only
     * printed, and the caller still uploads whatever the file holds.
     */
    private void compresImage(Bitmap bitmap, String dataPath) {
        try {
            FileOutputStream liteOS = new FileOutputStream(dataPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, liteOS);
            liteOS.flush();
            liteOS.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales the image so its longer side becomes newSize and the aspect ratio is kept; smaller
     * images are enlarged. For example, 4000x3000 at 800 gives newWidth 800 and newHeight
     * 800*3000/4000 = 600, so both scales are 0.2. Integer division truncates: 3000x2000 gives a
     * height of 533.
     */
    private Bitmap resizeImage(Bitmap bitmap, int newSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = 0, newHeight = 0;
        if (width > height) {
            newWidth = newSize;
            newHeight = (newSize * height) / width;
        } else if (width < height) {
            newHeight = newSize;
            newWidth = (newSize * width) / height;
        } else if (width == height) {
            newHeight = newSize;
            newWidth = newSize;
        }
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // createBitmap with the matrix returns a new scaled bitmap; the true flag turns on
        // filtering while scaling.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with any other code, or a non-OK result such as the user backing out of the
        // camera, only shows a cancel toast.
        if (resultCode == RESULT_OK && requestCode == REQ_CAP_PHOTO) {
            String dataPath = directoryPath + "/" + namePhoto + ".jpg";
            Bitmap bitmap = BitmapFactory.decodeFile(dataPath);
            // decodeFile returns null when the file is missing or cannot be decoded; the user is
            // then asked to try again.
            if (bitmap != null && bitmap.getWidth() > 0) {
                // Resize, overwrite and upload run in this order, so the uploaded file is the
                // 800-pixel JPEG and not the camera original.
                bitmap = resizeImage(bitmap, 800);
                compresImage(bitmap, dataPath);
                uploadImage(dataPath);
            } else {
                Toast.makeText(ChatMode.this, "Silahkan coba lagi", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(ChatMode.this, "Dibatalkan", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads the photo file to the image upload URL. The local record holds the file path as
     * content and is saved and shown only after success.
     */
    private void uploadImage(String dataPath) {
        // The progress dialog is hidden in both listeners, so it closes on success or error. The
        // record's time is taken when the upload starts, not when it finishes.
        LoadingHelper.showProgress(ChatMode.this, "Sedang mengirim");
        long time = Calendar.getInstance().getTimeInMillis() / 1000 + kebutuhan;
        final ChatMessage message = new ChatMessage();
        message.setContent(dataPath);
        message.setIsImage(true);
        message.setIsMine(true);
        message.setLat(String.valueOf(gpsHelper.getLatitude()));
        message.setLng(String.valueOf(gpsHelper.getLongitude()));
        message.setTime(String.valueOf(time));
        message.setGrup(contentChat);

        ImageUploadHelper request = new ImageUploadHelper(GlobalUrl.SEND_IMAGE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingHelper.hideProgress();
                Toast.makeText(getApplicationContext(), "Sukses", Toast.LENGTH_SHORT).show();
                Timber.d("respon image ->" + response);
                message.save();
                mAdapter.add(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingHelper.hideProgress();
                Toast.makeText(getApplicationContext(), "Upload Gambar gagal", Toast.LENGTH_SHORT).show();
            }
        }, new File(dataPath), message, DroidPrefs.getString(this, GlobalKey.DeviceId, ""));
        queue.add(request);
    }
}
