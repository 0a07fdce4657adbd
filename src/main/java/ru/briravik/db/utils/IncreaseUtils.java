/*
 * Filters Increase lists by discount. One method keeps the increases of a single discount, and the
 * other collects the distinct discount ids they refer to.
 */
package ru.briravik.db.utils;

import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.briravik.db.models.Increase;

public class IncreaseUtils {

    public static List<Increase> selectIncreasesForDiscountId(List<Increase> increases,
                                                              int discountId) {

        List<Increase> discountIncreases = new ArrayList<>();

        // Input order is kept, and an empty result means no increase references discountId.
        for (Increase inc : increases) {

            if (inc.getDiscountId() == discountId) {
                discountIncreases.add(inc);
            }
        }

        return discountIncreases;
    }

    public static int[] filterDiscountIdsFromIncreases(List<Increase> increases) {

        Set<Integer> discountIdsSet = new HashSet<>();

        for (Increase inc : increases) {
            discountIdsSet.add(inc.getDiscountId());
        }

        // Duplicate ids collapse in the HashSet, and the array follows the set's iteration order,
        // which is unspecified.
        return Ints.toArray(discountIdsSet);
    }
}
