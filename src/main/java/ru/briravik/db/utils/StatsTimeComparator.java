/*
 * Sorts stats oldest first by the long value of each stat's time; getCodeStat relies on this
 * ascending order to take the last element.
 */
package ru.briravik.db.utils;

import java.util.Comparator;

import ru.briravik.db.models.Stat;

public class StatsTimeComparator implements Comparator<Stat> {

    @Override
    public int compare(Stat t0, Stat t1) {

        return Long.valueOf(t0.getTime().getTime())
                .compareTo(t1.getTime().getTime());
    }
}
