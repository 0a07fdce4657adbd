/*
 * Measures the distance between two coordinates in metres and formats it as a short Russian label
 * in metres or kilometres.
 */
package ru.briravik.utils;

import android.location.Location;

import java.util.Locale;

public class DistanceUtils {

    public static float distanceBetween(double fromLat, double fromLng, double toLat, double toLng) {
        float[] results = new float[1];
        Location.distanceBetween(fromLat, fromLng, toLat, toLng, results);
        return results[0];
    }

    /**
     * Distances from 100 upwards are shown in km, after rounding to one decimal with '.' as
     * separator. For 1234 the result is "1,2 км" and for 2000 it is "2 км". Metres show only the
     * whole part: 57.6 becomes "57 м".
     */
    public static String distanceStringFormat(float distance) {
        String measure = "м";
        if (distance >= 100.0f) {
            distance = distance / 1000;
            measure = "км";
        }

        String distanceStr = String.format(Locale.US, "%.1f", distance);
        String wholePart = distanceStr.split("\\.")[0];
        String fractionPart = distanceStr.split("\\.")[1];

        return wholePart + (Integer.parseInt(fractionPart) > 0 && !measure.equals("м") ? "," + fractionPart + " " : " ") + measure;
    }

    public static String distanceStringFormat(float distance, double distanceThreshold) {
        // Anything closer than the threshold is reported as the user being at the spot.
        if (distance < distanceThreshold) {
            return "Вы тут!";
        }
        return distanceStringFormat(distance);
    }
}
