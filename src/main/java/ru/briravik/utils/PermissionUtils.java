/*
 * Requests runtime permissions from an activity or a fragment, reads the outcome from a permission
 * result, and checks whether location providers are on.
 */
package ru.briravik.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

public class PermissionUtils {
    /**
     * The result arrives in the activity's permission callback with the same requestCode.
     */
    public static void requestPermission(final AppCompatActivity activity, final int requestCode, final String permission) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * Requesting through the fragment sends the result to the fragment's own callback instead of
     * the activity's.
     */
    public static void requestPermission(final Fragment fragment, final int requestCode, final String permission) {
        fragment.requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * Only the first entry matching permission is checked; if the permission is absent from the
     * result, false is returned.
     */
    public static boolean isPermissionGranted(String permissions[], int[] grantResults, String permission) {
        for (int i = 0; i < permissions.length; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    /**
     * Returns true only when both GPS and network providers are enabled.
     */
    public static boolean checkLocationProvidersEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        // If the system has no location service, lm is null and the NullPointerException is
        // caught, so that provider counts as disabled.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return gps_enabled && network_enabled;
    }
}
