/*
 * Displays a PDF from the app's assets, named by the "nama" intent extra, starting at page 1.
 */
package arek.malang.polresapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

public class PDFviewer extends AppCompatActivity implements OnPageChangeListener{
    private PDFView mPdfview;
    private void assignViews() {
        mPdfview = (PDFView) findViewById(R.id.pdfview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfviewer);
        assignViews();
        String getFile = getIntent().getStringExtra("nama");
        mPdfview.fromAsset(getFile)
                .defaultPage(1)
                .onPageChange(this)
                .load();



    }

    /**
     * Required by OnPageChangeListener and registered in onCreate; page changes are ignored.
     */
    @Override
    public void onPageChanged(int i, int i1) {

    }
}
