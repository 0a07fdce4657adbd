/*
 * Holds walking and car ranges, a speed limit, an increases flag and notification thresholds from
 * a settings response. parse first sets each field to a fallback, then overwrites the fields in
 * declaration order. The first missing or mistyped key, or a null json, stops parsing with the
 * trace printed, so later fields keep their fallback.
 */
package ru.briravik.network.results;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultRanges implements Result {
    private static final String TAG = ResultRanges.class.getCanonicalName();

    private long mLastUpdate;
    private double mWalkDiscountRange;
    private double mWalkCodeRange;
    private double mWalkSpeedLimit;
    private double mCarDiscountRange;
    private double mCarCodeRange;
    private boolean mDiscountIncreases;
    private int mNotificationThresholdCount;
    private long mNotificationThresholdDuration;

    public ResultRanges() {
    }

    @Override
    public void parse(JSONObject json) {
        this.mLastUpdate = 0;
        // The fallbacks are -1 for the four ranges, 999 for the speed limit, false for increases,
        // and the largest int and long for the two thresholds.
        this.mWalkDiscountRange = -1;
        this.mWalkCodeRange = -1;
        this.mWalkSpeedLimit = 999;
        this.mCarDiscountRange = -1;
        this.mCarCodeRange = -1;
        this.mDiscountIncreases = false;
        this.mNotificationThresholdCount = Integer.MAX_VALUE;
        this.mNotificationThresholdDuration = Long.MAX_VALUE;

        try {
            this.mLastUpdate = json.getLong("time_last_update");
            // Example: if "car_code_range" is missing, the time, both walk ranges, the walk speed
            // limit and the car discount range are read, while the car code range stays -1 and the
            // last two fields keep their fallbacks.
            this.mWalkDiscountRange = json.getDouble("walk_discount_range");
            this.mWalkCodeRange = json.getDouble("walk_code_range");
            this.mWalkSpeedLimit = json.getDouble("walk_speed_limit");
            this.mCarDiscountRange = json.getDouble("car_discount_range");
            this.mCarCodeRange = json.getDouble("car_code_range");
            this.mDiscountIncreases = json.getBoolean("discount_increases");
            this.mNotificationThresholdCount = json.getInt("notification_threshold_count");
            this.mNotificationThresholdDuration = json.getLong("notification_threshold_duration");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    public long getLastUpdate() {
        return mLastUpdate;
    }
    public double getWalkDiscountRange() {
        return mWalkDiscountRange;
    }
    public double getWalkCodeRange() {
        return mWalkCodeRange;
    }
    public double getWalkSpeedLimit() {
        return mWalkSpeedLimit;
    }
    public double getCarDiscountRange() {
        return mCarDiscountRange;
    }
    public double getCarCodeRange() {
        return mCarCodeRange;
    }
    public boolean isDiscountIncreases() {
        return mDiscountIncreases;
    }
    public int getNotificationThresholdCount() {
        return mNotificationThresholdCount;
    }
    public long getNotificationThresholdDuration() {
        return mNotificationThresholdDuration;
    }

}
