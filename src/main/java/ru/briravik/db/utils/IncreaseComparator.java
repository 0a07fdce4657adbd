/*
 * Orders Increase objects by ascending id; Integer.compareTo avoids the overflow a subtraction
 * could cause.
 */
package ru.briravik.db.utils;

import java.util.Comparator;

import ru.briravik.db.models.Increase;

public class IncreaseComparator implements Comparator<Increase> {

    @Override
    public int compare(Increase t0, Increase t1) {

        return Integer.valueOf(t0.getId()).compareTo(t1.getId());
    }
}
