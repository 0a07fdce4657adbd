/*
 * Sorts CardItems newest first by the long value of each stat's time; the arguments are swapped
 * relative to CardItemTimeComparator.
 */
package ru.briravik.db.utils;

import java.util.Comparator;

import ru.briravik.db.wrappers.CardItem;

public class CardItemReversTimeComparator implements Comparator<CardItem> {

    @Override
    public int compare(CardItem t0, CardItem t1) {

        return Long.valueOf(t1.getStat().getTime().getTime())
                    .compareTo(t0.getStat().getTime().getTime());
    }
}
