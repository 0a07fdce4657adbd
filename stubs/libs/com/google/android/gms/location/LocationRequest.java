// Stand-in for Google Play services' LocationRequest: the interval, priority and number of
// updates a fused-location request asks for.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    // Defaults of the fused provider: an hour apart, balanced power, no limit on the count.
    private long mInterval = 60 * 60 * 1000;
    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
    private int mNumUpdates = Integer.MAX_VALUE;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        if (millis < 0) throw new IllegalArgumentException("invalid interval: " + millis);
        mInterval = millis;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public int getPriority() {
        return mPriority;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        if (numUpdates <= 0) throw new IllegalArgumentException("invalid numUpdates: " + numUpdates);
        mNumUpdates = numUpdates;
        return this;
    }

    public int getNumUpdates() {
        return mNumUpdates;
    }

    @Override
    public String toString() {
        return "LocationRequest{priority=" + mPriority + ", interval=" + mInterval
                + ", numUpdates=" + mNumUpdates + "}";
    }
}
