/*
 * Keeps string settings in one private preference file. getString returns defValue for a missing
 * key, and apply updates memory at once and writes to disk in the background.
 */
package arek.malang.polresapp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DroidPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("DroidPrefs", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void apply(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
