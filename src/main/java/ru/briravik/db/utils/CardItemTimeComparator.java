/*
 * Sorts CardItems oldest first by the long value of each stat's time; comparing Longs avoids the
 * overflow a subtraction could cause.
 */
package ru.briravik.db.utils;

import java.util.Comparator;

import ru.briravik.db.wrappers.CardItem;

public class CardItemTimeComparator implements Comparator<CardItem> {

    @Override
    public int compare(CardItem t0, CardItem t1) {

        return Long.valueOf(t0.getStat().getTime().getTime())
                    .compareTo(t1.getStat().getTime().getTime());
    }
}
