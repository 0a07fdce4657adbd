/*
 * Orders cities by ascending distance from the point (mLt, mLn), computed with
 * DistanceUtils.distanceBetween. Distances of first arguments are kept per City in
 * mCitiesDistance, so the comparator carries state across the calls of a sort.
 */
package ru.briravik.db.utils;

import java.util.Comparator;
import java.util.HashMap;

import ru.briravik.db.models.City;
import ru.briravik.utils.DistanceUtils;

public class CitiesDistanceComparator implements Comparator<City> {

    private double mLt;
    private double mLn;
    private HashMap<City, Float> mCitiesDistance;


    public CitiesDistanceComparator(double lt, double ln) {
        mLt = lt;
        mLn = ln;
        mCitiesDistance = new HashMap<>();
    }

    @Override
    public int compare(City t0, City t1) {

        Float value0 = mCitiesDistance.get(t0);

        // The map lookup depends on City's equals and hashCode; a miss computes the distance and
        // stores it.
        if (value0 == null) {
            value0 = DistanceUtils.distanceBetween(t0.getLt(), t0.getLn(), mLt, mLn);
            mCitiesDistance.put(t0, value0);
        }

        Float value1 = mCitiesDistance.get(t1);
        // A miss here computes the distance but does not store it.
        if (value1 == null) {
            value1 = DistanceUtils.distanceBetween(t1.getLt(), t1.getLn(), mLt, mLn);
        }

        return Float.compare(value0, value1);
    }
}
