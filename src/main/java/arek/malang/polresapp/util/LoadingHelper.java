/*
 * Keeps at most one blocking progress dialog app-wide. Showing a new one first dismisses the
 * current one, and hiding clears the reference so that a second hide does nothing.
 */
package arek.malang.polresapp.util;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingHelper {
    private static ProgressDialog progressDialog;

    public static void showProgress(Context context, String message) {
        hideProgress();
        progressDialog = ProgressDialog.show(context, null, message, true, false);
    }

    public static void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
