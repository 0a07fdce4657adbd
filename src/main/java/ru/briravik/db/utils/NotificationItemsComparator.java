/*
 * Sorts notification items oldest first by the long value of each item's time; comparing Longs
 * avoids subtraction overflow.
 */
package ru.briravik.db.utils;

import java.util.Comparator;

import ru.briravik.db.models.INotificationItem;

public class NotificationItemsComparator implements Comparator<INotificationItem> {

    @Override
    public int compare(INotificationItem t0, INotificationItem t1) {

        return Long.valueOf(t0.getTime().getTime())
                .compareTo(t1.getTime().getTime());
    }
}
