/*
 * Reads and writes settings in the app's default shared preferences through static methods, with
 * one setter and one getter per key and no instance state. Distances and the walk speed limit are
 * doubles saved as text, because shared preferences have no double type, and they are parsed back
 * on read. The flag, count, duration and last-update time use the native boolean, int and long
 * types. Each getter supplies a default for a key that was never written, so it returns a value
 * before any setter has run. Every method is synchronized on the class.
 */
package ru.briravik.db.storages;

import android.content.Context;
import android.preference.PreferenceManager;

public class RangesPreference {

    /**
     * Kept apart from the "dictionaries_last_update" key of the storage classes, so the two times
     * are tracked separately.
     */
    private static final String PREF_LAST_UPDATE = "ranges_last_update";

    private static final String PREF_WALK_DISCOUNT_RANGE = "walk_discount_range";
    private static final String PREF_WALK_CODE_RANGE = "walk_code_range";
    private static final String PREF_WALK_SPEED_LIMIT = "walk_speed_limit";

    private static final String PREF_CAR_DISCOUNT_RANGE = "car_discount_range";
    private static final String PREF_CAR_CODE_RANGE = "car_code_range";

    private static final String PREF_DISCOUNT_INCREASES = "discount_increases";

    private static final String PREF_NOTIFICATION_THRESHOLD_COUNT = "notification_threshold_count";
    private static final String PREF_NOTIFICATION_THRESHOLD_DURATION = "notification_threshold_duration";

    /**
     * apply updates the in-memory values at once, so a getter called right after sees the new time
     * while the disk write is still pending.
     */
    public static synchronized void setLastUpdate(Context context, long lastUpdate) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(PREF_LAST_UPDATE, lastUpdate)
                .apply();
    }

    public static synchronized long getLastUpdate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(PREF_LAST_UPDATE, 0);
    }

    /**
     * Double.toString keeps the full double. For example, 150.5 is saved as "150.5" and read back
     * as 150.5, whereas a float preference could lose precision for some values.
     */
    public static synchronized void setWalkDiscountRange(Context context, double distance) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(PREF_WALK_DISCOUNT_RANGE, Double.toString(distance))
                .apply();
    }

    /**
     * Returns -1 until a range is set. A stored string that is not a number would make
     * Double.valueOf throw NumberFormatException.
     */
    public static synchronized double getWalkDiscountRange(Context context) {
        return Double.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_WALK_DISCOUNT_RANGE, "-1"));
    }

    public static synchronized void setWalkCodeRange(Context context, double distance) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(PREF_WALK_CODE_RANGE, Double.toString(distance))
                .apply();
    }

    public static synchronized double getWalkCodeRange(Context context) {
        return Double.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_WALK_CODE_RANGE, "-1"));
    }

    public static synchronized void setWalkSpeedLimit(Context context, double limit) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(PREF_WALK_SPEED_LIMIT, Double.toString(limit))
                .apply();
    }

    /**
     * Unlike the range getters, this one defaults to 999 rather than -1.
     */
    public static synchronized double getWalkSpeedLimit(Context context) {
        return Double.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_WALK_SPEED_LIMIT, "999"));
    }

    public static synchronized void setCarDiscountRange(Context context, double distance) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(PREF_CAR_DISCOUNT_RANGE, Double.toString(distance))
                .apply();
    }

    /**
     * Same text format and -1 default as the walk ranges.
     */
    public static synchronized double getCarDiscountRange(Context context) {
        return Double.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_CAR_DISCOUNT_RANGE, "-1"));
    }

    public static synchronized void setCarCodeRange(Context context, double distance) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(PREF_CAR_CODE_RANGE, Double.toString(distance))
                .apply();
    }

    public static synchronized double getCarCodeRange(Context context) {
        return Double.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_CAR_CODE_RANGE, "-1"));
    }

    /**
     * Stored as a native boolean, so no parsing is needed on read.
     */
    public static synchronized void setDiscountIncreases(Context context, boolean isEnabled) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_DISCOUNT_INCREASES, isEnabled)
                .apply();
    }

    public static synchronized boolean getDiscountIncreases(Context context) {
        // False until the setting has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_DISCOUNT_INCREASES, false);
    }

    public static synchronized void setNotificationThresholdCount(Context context, int count) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(PREF_NOTIFICATION_THRESHOLD_COUNT, count)
                .apply();
    }

    public static synchronized int getNotificationThresholdCount(Context context) {
        // Returns Integer.MAX_VALUE, the largest int, when no count has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(PREF_NOTIFICATION_THRESHOLD_COUNT, Integer.MAX_VALUE);
    }

    public static synchronized void setNotificationThresholdDuration(Context context, long duration) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(PREF_NOTIFICATION_THRESHOLD_DURATION, duration)
                .apply();
    }

    public static synchronized long getNotificationThresholdDuration(Context context) {
        // Returns Long.MAX_VALUE when no duration has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(PREF_NOTIFICATION_THRESHOLD_DURATION, Long.MAX_VALUE);
    }
}
