/*
 * Persists app-wide settings as key/value pairs in the default SharedPreferences: a last known
 * Location, a push token, notification timestamps and counters, a first-loading flag and one
 * boolean per database upgrade step. Every method fetches the default preferences from the passed
 * Context on each call, so the class holds no state besides its key constants. Writers use
 * apply(), which updates the in-memory map at once and saves to disk in the background, so a read
 * right after a write in the same process sees the new value. The static synchronized methods all
 * lock on the class object, while the upgrade-flag methods take no lock.
 */
package ru.briravik.db.storages;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import org.jetbrains.annotations.Nullable;

public class SettingsPreference {

    /**
     * The string values are the keys under which data is already stored on the device, so renaming
     * one makes earlier saved values unreadable by these methods.
     */
    private static final String PREF_FIRST_LOADING = "first_loading";
    private static final String PREF_PUSH_TOKEN = "PUSH_TOKEN";
    /**
     * The provider key is the presence marker for the whole stored location: getLastKnownLocation
     * returns null when it is absent, and removeLastKnownLocation clears it along with the other
     * eight location keys.
     */
    private static final String PREF_LOCATION_PROVIDER = "LOCATION_PROVIDER";
    private static final String PREF_LOCATION_TIME = "LOCATION_TIME";
    private static final String PREF_LOCATION_ELAPSED_REAL_TIME_NANOS = "LOCATION_ELAPSED_REAL_TIME_NANOS";
    /**
     * Latitude, longitude and altitude are kept as strings because SharedPreferences has no double
     * type, and storing them as float would cut their precision.
     */
    private static final String PREF_LOCATION_LATITUDE = "LOCATION_LATITUDE";
    private static final String PREF_LOCATION_LONGITUDE = "LOCATION_LONGITUDE";
    private static final String PREF_LOCATION_ALTITUDE = "LOCATION_ALTITUDE";
    private static final String PREF_LOCATION_SPEED = "LOCATION_SPEED";
    private static final String PREF_LOCATION_BEARING = "LOCATION_BEARING";
    private static final String PREF_LOCATION_ACCURACY = "LOCATION_ACCURACY";
    private static final String PREF_NOTIFICATIONS_LAST_UPDATE = "notifications_last_update";
    private static final String PREF_STAT_LAST_CLEARING_TIME = "stat_last_clearing_time";
    private static final String PREF_BD_UPGRADED_FROM_2_TO_3 = "bd_upgraded_from_2_to_3";
    private static final String PREF_BD_UPGRADED_FROM_3_TO_4 = "bd_upgraded_from_3_to_4";
    private static final String PREF_BD_UPGRADED_FROM_4_TO_5 = "bd_upgraded_from_4_to_5";
    private static final String PREF_BD_UPGRADED_FROM_5_TO_6 = "bd_upgraded_from_5_to_6";
    private static final String PREF_BD_UPGRADED_FROM_6_TO_7 = "bd_upgraded_from_6_to_7";
    private static final String PREF_BD_UPGRADED_FROM_7_TO_8 = "bd_upgraded_from_7_to_8";
    private static final String PREF_BD_UPGRADED_FROM_8_TO_9 = "bd_upgraded_from_8_to9";
    private static final String PREF_TIME_LAST_NOTIFICATION = "time_last_notification";
    private static final String PREF_COUNT_LAST_NOTIFICATIONS = "count_last_notifications";

    /**
     * Rebuilds a Location from the nine stored keys, or returns null when no provider was saved.
     * Numeric fields missing from storage fall back to zero, so a stored provider with its other
     * keys missing yields a location at 0.0, 0.0 with time 0.
     */
    @Nullable
    public synchronized static Location getLastKnownLocation(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String provider = preferences.getString(PREF_LOCATION_PROVIDER, null);
        if (provider == null) {
            return null;
        }
        long time = preferences.getLong(PREF_LOCATION_TIME, 0);
        long elapsedRealtimeNanos = preferences.getLong(PREF_LOCATION_ELAPSED_REAL_TIME_NANOS, 0);
        // Double.parseDouble throws NumberFormatException if a stored string is not a number;
        // values written by setLastKnownLocation come from Double.toString and parse back to the
        // same double, so 55.7558 round-trips exactly.
        double lat = Double.parseDouble(preferences.getString(PREF_LOCATION_LATITUDE, "0.0"));
        double lon = Double.parseDouble(preferences.getString(PREF_LOCATION_LONGITUDE, "0.0"));
        double alt = Double.parseDouble(preferences.getString(PREF_LOCATION_ALTITUDE, "0.0"));
        float speed = preferences.getFloat(PREF_LOCATION_SPEED, 0f);
        float bearing = preferences.getFloat(PREF_LOCATION_BEARING, 0f);
        float accuracy = preferences.getFloat(PREF_LOCATION_ACCURACY, 0f);

        Location location = new Location(provider);
        location.setTime(time);
        location.setElapsedRealtimeNanos(elapsedRealtimeNanos);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(alt);
        location.setSpeed(speed);
        location.setBearing(bearing);
        location.setAccuracy(accuracy);
        return location;
    }

    /**
     * Writes all nine fields through one editor, so they are applied together as a single change.
     * The location must not be null, and a null provider removes the provider key, which makes
     * later reads return null.
     */
    public synchronized static void setLastKnownLocation(Context context, Location location) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit()
                .putString(PREF_LOCATION_PROVIDER, location.getProvider())
                .putLong(PREF_LOCATION_TIME, location.getTime())
                .putLong(PREF_LOCATION_ELAPSED_REAL_TIME_NANOS, location.getElapsedRealtimeNanos())
                .putString(PREF_LOCATION_LATITUDE, Double.toString(location.getLatitude()))
                .putString(PREF_LOCATION_LONGITUDE, Double.toString(location.getLongitude()))
                .putString(PREF_LOCATION_ALTITUDE, Double.toString(location.getAltitude()))
                .putFloat(PREF_LOCATION_SPEED, location.getSpeed())
                .putFloat(PREF_LOCATION_BEARING, location.getBearing())
                .putFloat(PREF_LOCATION_ACCURACY, location.getAccuracy())
                .apply();
    }

    /**
     * Removes every key that setLastKnownLocation writes, so getLastKnownLocation returns null
     * afterwards.
     */
    public synchronized static void removeLastKnownLocation(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit()
                .remove(PREF_LOCATION_PROVIDER)
                .remove(PREF_LOCATION_TIME)
                .remove(PREF_LOCATION_ELAPSED_REAL_TIME_NANOS)
                .remove(PREF_LOCATION_LATITUDE)
                .remove(PREF_LOCATION_LONGITUDE)
                .remove(PREF_LOCATION_ALTITUDE)
                .remove(PREF_LOCATION_SPEED)
                .remove(PREF_LOCATION_BEARING)
                .remove(PREF_LOCATION_ACCURACY)
                .apply();
    }

    /**
     * Returns an empty string, not null, when no token has been stored.
     */
    public synchronized static String getPushToken(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(PREF_PUSH_TOKEN, "");
    }

    public synchronized static void setPushToken(Context context, String pushToken) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString(PREF_PUSH_TOKEN, pushToken).apply();
    }

    /**
     * Returns 0 when nothing has been stored under this key.
     */
    public synchronized static long getNotificationsLastUpdate(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(PREF_NOTIFICATIONS_LAST_UPDATE, 0);
    }

    /**
     * Overwrites any earlier value; the number is stored unchanged, so its unit is whatever the
     * caller passes.
     */
    public synchronized static void setStatLastClearingTime(Context context, long statLastClearingTime) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong(PREF_STAT_LAST_CLEARING_TIME, statLastClearingTime).apply();
    }

    /**
     * Each upgrade step has its own getter and setter pair. Reads default to false, so a fresh
     * install reports every step as not done until the matching setter stores true. Unlike most
     * methods here, these pairs are not synchronized, so they never wait on the class lock held by
     * the other methods.
     */
    public static boolean getBdUpgradedFrom2To3(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREF_BD_UPGRADED_FROM_2_TO_3, false);
    }

    public static void setBdUpgradedFrom2To3(Context context, boolean upgraded) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(PREF_BD_UPGRADED_FROM_2_TO_3, upgraded).apply();
    }

    public static boolean getBdUpgradedFrom3To4(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREF_BD_UPGRADED_FROM_3_TO_4, false);
    }

    public static void setBdUpgradedFrom3To4(Context context, boolean upgraded) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(PREF_BD_UPGRADED_FROM_3_TO_4, upgraded).apply();
    }

    public static boolean getBdUpgradedFrom4To5(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREF_BD_UPGRADED_FROM_4_TO_5, false);
    }

    public static void setBdUpgradedFrom4To5(Context context, boolean upgraded) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(PREF_BD_UPGRADED_FROM_4_TO_5, upgraded).apply();
    }

    public static boolean getBdUpgradedFrom5To6(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREF_BD_UPGRADED_FROM_5_TO_6, false);
    }

    public static void setBdUpgradedFrom5To6(Context context, boolean upgraded) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(PREF_BD_UPGRADED_FROM_5_TO_6, upgraded).apply();
    }

    public static boolean getBdUpgradedFrom6To7(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREF_BD_UPGRADED_FROM_6_TO_7, false);
    }

    public static void setBdUpgradedFrom6To7(Context context, boolean upgraded) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(PREF_BD_UPGRADED_FROM_6_TO_7, upgraded).apply();
    }

    public static boolean getBdUpgradedFrom7To8(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREF_BD_UPGRADED_FROM_7_TO_8, false);
    }

    public static void setBdUpgradedFrom7To8(Context context, boolean upgraded) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(PREF_BD_UPGRADED_FROM_7_TO_8, upgraded).apply();
    }

    public static boolean getBdUpgradedFrom8To9(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREF_BD_UPGRADED_FROM_8_TO_9, false);
    }

    public static void setBdUpgradedFrom8To9(Context context, boolean upgraded) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(PREF_BD_UPGRADED_FROM_8_TO_9, upgraded).apply();
    }

    /**
     * Returns false until setFirstLoading stores true; calling setFirstLoading(false) resets it.
     */
    public static synchronized boolean firstLoadingAlreadyStart(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREF_FIRST_LOADING, false);
    }

    public static synchronized void setFirstLoading(Context context, boolean status) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(PREF_FIRST_LOADING, status).apply();
    }

    /**
     * Paired with getTimeLastNotification, which returns 0 if this was never called.
     */
    public static synchronized void setTimeLastNotification(Context context, long timeLastNotification) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong(PREF_TIME_LAST_NOTIFICATION, timeLastNotification).apply();
    }

    public static synchronized long getTimeLastNotification(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(PREF_TIME_LAST_NOTIFICATION, 0);
    }

    /**
     * The count and the time of the last notifications sit under separate keys and are written by
     * separate apply calls, so they are not updated together as one change.
     */
    public static synchronized void setCountLastNotifications(Context context, int countLastNotifications) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putInt(PREF_COUNT_LAST_NOTIFICATIONS, countLastNotifications).apply();
    }

    /**
     * Returns 0 when no count has been stored.
     */
    public static synchronized int getCountLastNotifications(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(PREF_COUNT_LAST_NOTIFICATIONS, 0);
    }
}
