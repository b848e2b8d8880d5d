/*
 * Home screen that routes taps on four menu tiles and a panic button. Report and suggestion open
 * ChatMode in their modes, the web tile opens a fixed URL in a browser, and the information tile
 * opens ListData. The panic button opens ChatMode in panic mode only after three taps in quick
 * succession. On creation it also checks location access and shows GPSHelper's settings alert when
 * location is unavailable.
 */
package arek.malang.polresapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import arek.malang.polresapp.util.GPSHelper;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private FrameLayout mMenuLapor;
    private FrameLayout mMenuSaran;
    private FrameLayout mMenuWeb;
    private FrameLayout mMenuInformasi;
    private ImageView mPanic;
    /**
     * Panic taps still needed before launch; every click schedules a reset of this count to 2.
     */
    private int counterTap = 2;
    private Toast toast;

    private void assignViews() {
        mMenuLapor = (FrameLayout) findViewById(R.id.menuLapor);
        mMenuSaran = (FrameLayout) findViewById(R.id.menuSaran);
        mMenuWeb = (FrameLayout) findViewById(R.id.menuWeb);
        mMenuInformasi = (FrameLayout) findViewById(R.id.menuInformasi);
        mPanic = (ImageView) findViewById(R.id.panic);
    }

    private void setView() {
        mMenuLapor.setOnClickListener(this);
        mMenuSaran.setOnClickListener(this);
        mMenuWeb.setOnClickListener(this);
        mMenuInformasi.setOnClickListener(this);
        mPanic.setOnClickListener(this);

        GPSHelper gpsHelper = new GPSHelper(this);
        // Checked once at creation, since ChatMode attaches coordinates from GPSHelper to every
        // message it sends.
        if (!gpsHelper.canGetLocation()) {
            gpsHelper.showSettingsAlert();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        assignViews();
        setView();
    }

    @Override
    public void onClick(View v) {
        // Every click, on any tile, posts a reset three seconds later, so the three panic taps
        // must all land within three seconds of the first. For example, taps at 0 s and 1 s leave
        // counterTap at 0, but the reset from the 0 s tap fires at 3 s.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                counterTap = 2;
            }
        }, 3000);
        switch (v.getId()) {
            case R.id.menuLapor:
                Intent pindahLapor = new Intent(this, ChatMode.class);
                pindahLapor.putExtra(ChatMode.TYPE_CONTENT, ChatMode.IS_LAPORAN);
                startActivity(pindahLapor);
                break;
            case R.id.menuSaran:
                Intent pindahSaran = new Intent(this, ChatMode.class);
                pindahSaran.putExtra(ChatMode.TYPE_CONTENT, ChatMode.IS_SARAN);
                startActivity(pindahSaran);
                break;
            case R.id.menuWeb:
                String url = "http://www.malangkotanews.com/";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
            case R.id.menuInformasi:
                Intent pindahListData = new Intent(this, ListData.class);
                startActivity(pindahListData);
                break;
            case R.id.panic:
                if (toast != null) {
                    toast.cancel();
                }
                // The first tap shows 2 and drops the count to 1, the second shows 1 and drops it
                // to 0, and the third launches panic mode and restores 2.
                if (counterTap >= 1) {
                    toast = Toast.makeText(this, "Tap " + counterTap + " lagi untuk meminta bantuan darurat", Toast.LENGTH_SHORT);
                    toast.show();
                    counterTap--;
                } else if (counterTap == 0) {
                    Intent pindahPanic = new Intent(this, ChatMode.class);
                    pindahPanic.putExtra(ChatMode.TYPE_CONTENT, ChatMode.IS_PANIC);
                    startActivity(pindahPanic);
                    counterTap = 2;
                }
                break;
        }
    }
}
