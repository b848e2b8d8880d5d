package android.support.v7.app;

import android.content.Context;

/**
 * Stand-in for the support library's AlertDialog, which no registry here serves: its Builder is
 * the framework's AlertDialog.Builder.
 */
public class AlertDialog {

    /**
     * Unlike the support Builder, create() gives a framework dialog.
     */
    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
