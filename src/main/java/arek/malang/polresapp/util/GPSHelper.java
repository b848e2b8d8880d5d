/*
 * Reads the device position from LocationManager's cached last locations without waiting for a new
 * fix, and offers a dialog that leads to the location settings. canGetLocation only checks whether
 * a provider is switched on. Each coordinate getter repeats the provider search on its own.
 */
package arek.malang.polresapp.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * Position from the last fix of the first enabled provider (GPS, then network); 0 when there is
 * none.
 */
public class GPSHelper {
    /**
     * Order matters: GPS is tried before network, both in the enabled check and in the lookup.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final Context context;
    private final LocationManager locationManager;

    public GPSHelper(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when at least one provider is on, even if it has no fix yet, so the getters can still
     * return 0.
     */
    public boolean canGetLocation() {
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An enabled provider with no cached fix is skipped; for example, GPS on but empty falls
     * through to network. Returns null when neither provider has a fix.
     */
    private Location getLocation() {
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        }
        return null;
    }

    public double getLatitude() {
        Location location = getLocation();
        // 0 stands for "no fix", so it cannot be told apart from a real coordinate of 0.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = getLocation();
        return location == null ? 0 : location.getLongitude();
    }

    /**
     * Shows a two-button dialog. The positive button opens the system location settings, and the
     * negative one only closes the dialog.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context).setTitle("GPS tidak aktif")
                .setMessage("Aktifkan lokasi di pengaturan?")
                .setPositiveButton("Pengaturan", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }).setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }
}
