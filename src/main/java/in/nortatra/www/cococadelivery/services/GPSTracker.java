package in.nortatra.www.cococadelivery.services;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * Reads the phone's last known location from the GPS or the network provider.
 */
public class GPSTracker {

    private final Context mContext;
    boolean canGetLocation = false;
    Location location;
    double latitude, longitude;

    public GPSTracker(Context context) {
        this.mContext = context;
    }

    /**
     * Without the location permission, or with both providers off, canGetLocation stays false.
     * With no fix yet, latitude and longitude stay 0.
     */
    public Location getLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        canGetLocation = gps || network;
        try {
            if (gps) {
                location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && network) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            canGetLocation = false;
        }
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        return location;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Offers the location settings, where the user can switch a provider on.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("Location is off")
                .setMessage("Turn on location to update orders. Open the settings?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
