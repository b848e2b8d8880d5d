/*
 * Shows a menu built from the listMenu string array and opens PDFviewer with a bundled PDF chosen
 * by the tapped row. Rows are matched to fixed file names by index, so the array order must line
 * up with them.
 */
package arek.malang.polresapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class ListData extends AppCompatActivity implements AdapterView.OnItemClickListener{
    private Toolbar mToolbar;
    private ListView mListMenu;

    private void assignViews() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mListMenu= (ListView) findViewById(R.id.listMenu);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_data);
        assignViews();
        setSupportActionBar(mToolbar);
        String[] arry = getResources().getStringArray(R.array.listMenu);


        // ArrayAdapter given only a layout id needs item_list to be a single TextView.
        ArrayAdapter<String> ad = new ArrayAdapter<String>(this, R.layout.item_list, arry);
        mListMenu.setAdapter(ad);
        mListMenu.setOnItemClickListener(this);

    }

    /**
     * Positions 0 to 4 each pass one asset file name under the "nama" key that PDFviewer reads;
     * any other position starts nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent pindahPdfViewer = new Intent(getApplicationContext(), PDFviewer.class);
        if (position == 0) {
            pindahPdfViewer.putExtra("nama", "skck.pdf");
            startActivity(pindahPdfViewer);
        } else if (position == 1) {
            pindahPdfViewer.putExtra("nama", "senpi.pdf");
            startActivity(pindahPdfViewer);
        } else if (position == 2) {
            pindahPdfViewer.putExtra("nama", "handak.pdf");
            startActivity(pindahPdfViewer);
        } else if (position == 3) {
            pindahPdfViewer.putExtra("nama", "BPKB.pdf");
            startActivity(pindahPdfViewer);
        } else if (position == 4) {
            pindahPdfViewer.putExtra("nama", "SIM.pdf");
            startActivity(pindahPdfViewer);
        }
    }
}
