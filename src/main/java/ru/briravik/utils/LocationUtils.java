/*
 * Compares two locations by latitude and longitude rounded to six decimals.
 */
package ru.briravik.utils;

import android.location.Location;

public class LocationUtils {
    public static boolean equals(Location location1, Location location2) {
        // Both sides are formatted with the same default locale, so 55.1234564 and 55.1234561 both
        // become 55.123456 and count as equal.
        String lat1 = String.format("%.6f", location1.getLatitude());
        String lat2 = String.format("%.6f", location2.getLatitude());
        String lng1 = String.format("%.6f", location1.getLongitude());
        String lng2 = String.format("%.6f", location2.getLongitude());
        return lat1.equals(lat2) && lng1.equals(lng2);
    }
}
