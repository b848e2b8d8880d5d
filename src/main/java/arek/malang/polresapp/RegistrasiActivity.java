/*
 * Registration screen that sends the user's name, KTP/SIM number, address and phone number to the
 * server once per device. onCreate first reads the stored device id; a non-empty value means
 * registration already succeeded, so it opens MainActivity and finishes. Otherwise the submit
 * button runs onClick, which checks the required fields and calls registrasi. registrasi posts the
 * form through the shared Volley queue. Only the success callback saves the device's ANDROID_ID
 * under GlobalKey.DeviceId, and that is the value onCreate checks on the next launch.
 */
package arek.malang.polresapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import arek.malang.polresapp.model.ModelRegistrasi;
import arek.malang.polresapp.util.DroidPrefs;
import arek.malang.polresapp.util.GlobalKey;
import arek.malang.polresapp.util.GlobalUrl;
import arek.malang.polresapp.util.MyVolley;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class RegistrasiActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    private EditText mNama, mNomorKTPSIM, mAlamat, mNomorHp;
    private Button mSubmit;
    RequestQueue queue = MyVolley.getRequestQueue();


    private void assignViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mNama = (EditText) findViewById(R.id.nama);
        mNomorKTPSIM = (EditText) findViewById(R.id.nomorKTPSIM);
        mAlamat = (EditText) findViewById(R.id.alamat);
        mNomorHp = (EditText) findViewById(R.id.nomorHp);
        mSubmit = (Button) findViewById(R.id.submit);
    }

    private void setView() {
        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setTitle(R.string.title_activity_registrasi);
        setSupportActionBar(mToolbar);

        mSubmit.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrasi);
        // The empty default makes a missing preference count as not yet registered.
        String id = DroidPrefs.getString(RegistrasiActivity.this, GlobalKey.DeviceId,"");
        if (!id.isEmpty()) {
            Intent pindahMain = new Intent(RegistrasiActivity.this, MainActivity.class);
            startActivity(pindahMain);
            finish();
        }
        assignViews();
        setView();

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                String nama = mNama.getText().toString();
                String nomorTelp = mNomorHp.getText().toString();
                String alamat = mAlamat.getText().toString();

                // Only name, phone and address are required, so the KTP/SIM field may be empty. If
                // any one of the three is blank, all three fields get the error mark.
                if (nama.isEmpty() || nomorTelp.isEmpty() || alamat.isEmpty()) {
                    mNama.setError("Harus diisi");
                    mNomorHp.setError("Harus diisi");
                    mAlamat.setError("Harus diisi");
                } else {
                    registrasi();
                }
                break;
        }
    }

    private void registrasi() {
        // Read once here and captured by both the request body and the success callback, so the id
        // sent and the id saved are the same value.
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        StringRequest request = new StringRequest(Request.Method.POST, GlobalUrl.REGISTER, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Timber.d("respon sukses ->" +s);
                // Saved only after a successful response. A failed request leaves the preference
                // empty, so this screen shows again on the next launch and the user can resubmit.
                DroidPrefs.apply(RegistrasiActivity.this, GlobalKey.DeviceId,android_id);
                Intent pindahMain = new Intent(RegistrasiActivity.this, MainActivity.class);
                startActivity(pindahMain);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Timber.e("errornya -> "+volleyError.getMessage());
                Toast.makeText(RegistrasiActivity.this, "Jaringan Bermasalah", Toast.LENGTH_SHORT).show();
            }
        }


        ) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put(ModelRegistrasi.DeviceId, android_id );
                params.put(ModelRegistrasi.Name,mNama.getText().toString());
                params.put(ModelRegistrasi.KTP,mNomorKTPSIM.getText().toString());
                params.put(ModelRegistrasi.Alamat,mAlamat.getText().toString());
                params.put(ModelRegistrasi.telp,mNomorHp.getText().toString());


                return params;
            }

        };

        // Enqueued asynchronously: registrasi returns at once, and the result arrives later
        // through the listeners above.
        queue.add(request);

    }

}
