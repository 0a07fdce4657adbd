package ru.briravik.common;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out notification ids (also used as PendingIntent request codes). The counter starts from
 * the current time in seconds, so ids do not repeat after the process restarts.
 */
public class NotificationID {

    private static final AtomicInteger sId = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    public static int getID() {
        return sId.incrementAndGet();
    }
}
