/*
 * Sorts notification items newest first; the arguments are swapped relative to
 * NotificationItemsComparator.
 */
package ru.briravik.db.utils;

import java.util.Comparator;

import ru.briravik.db.models.INotificationItem;

public class NotificationItemsReversComparator implements Comparator<INotificationItem> {

    @Override
    public int compare(INotificationItem t0, INotificationItem t1) {

        return Long.valueOf(t1.getTime().getTime())
                .compareTo(t0.getTime().getTime());
    }
}
