/*
 * Orders CardItems by ascending straight-line distance from a fixed Location to each item's shop,
 * nearest first. Distances are recomputed on every comparison.
 */
package ru.briravik.db.utils;

import android.location.Location;

import java.util.Comparator;

import ru.briravik.db.wrappers.CardItem;

public class CardItemDistanceComparator implements Comparator<CardItem> {

    private Location mLocation;

    public CardItemDistanceComparator(Location location) {
        mLocation = location;
    }

    @Override
    public int compare(CardItem t0, CardItem t1) {

        // getLt and getLn give the shop's latitude and longitude; the reference location must be
        // non-null before sorting.
        float distance0 = distanceBetween(
                t0.getShop().getLt(), t0.getShop().getLn(),
                mLocation.getLatitude(), mLocation.getLongitude());

        float distance1 = distanceBetween(
                t1.getShop().getLt(), t1.getShop().getLn(),
                mLocation.getLatitude(), mLocation.getLongitude());

        return Float.compare(distance0, distance1);
    }

    private static float distanceBetween(
            double latitude1, double longitude1,
            double latitude2, double longitude2) {

        float res[] = new float[1];
        // Location.distanceBetween writes the distance in meters into the first array slot, so a
        // one-element array is enough.
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, res);
        return res[0];
    }
}
