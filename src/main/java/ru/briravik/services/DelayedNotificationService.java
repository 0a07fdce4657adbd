/*
 * Schedules and delivers a single summary notification for alerts that were held back. A caller
 * arms an alarm with a delay and a count. When the alarm fires, the service resets the stored
 * last-notification time and count, turns the count above the configured threshold into
 * notification text, and sends that text out as an ordered broadcast for a receiver to display.
 * setServiceAlarmCancel and isServiceAlarmOn rebuild the same intent with count 0 to find that
 * alarm.
 */
package ru.briravik.services;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;

import java.util.Locale;

import ru.briravik.db.storages.RangesPreference;
import ru.briravik.db.storages.SettingsPreference;

public class DelayedNotificationService extends IntentService {
    private static final String TAG = DelayedNotificationService.class.getName();

    public static final String ACTION_SHOW_DELAYED_NOTIFICATION =
            "ru.briravik.ACTION_SHOW_DELAYED_NOTIFICATION";
    private static final String PERM_PRIVATE = "ru.briravik.PRIVATE";

    public static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_COUNT_MISSED_NOTIFICATIONS =
            "count_missed_notification";

    public DelayedNotificationService() {
        super(TAG);
    }

    public static Intent newIntent(Context context, int countMissedNotifications) {
        Intent intent = new Intent(context, DelayedNotificationService.class);
        intent.putExtra(EXTRA_COUNT_MISSED_NOTIFICATIONS, countMissedNotifications);
        return intent;
    }

    /**
     * fireTimeMillis is added to the current time, so it acts as a delay from now rather than an
     * absolute time. The alarm fires once.
     */
    public static void setServiceAlarmOn(Context context,
                                         long fireTimeMillis,
                                         int countMissedNotifications)
    {
        Intent i = DelayedNotificationService.newIntent(context, countMissedNotifications);
        PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
        AlarmManager alarmManager = (AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlarmManager.AlarmClockInfo clockInfo = new AlarmManager.AlarmClockInfo(
                    System.currentTimeMillis() + fireTimeMillis, pi);
            alarmManager.setAlarmClock(clockInfo, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                    + fireTimeMillis, pi);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                    + fireTimeMillis, pi);
        }
    }

    public static void setServiceAlarmCancel(Context context)
    {
        // Intent extras take no part in PendingIntent matching, so an intent built with count 0
        // still matches an alarm armed with any count.
        Intent i = DelayedNotificationService.newIntent(context, 0);
        PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
        AlarmManager alarmManager =
                (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        try {
            alarmManager.cancel(pi);
            pi.cancel();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true while the alarm's PendingIntent still exists; FLAG_NO_CREATE yields null once
     * it has been cancelled.
     */
    public static boolean isServiceAlarmOn(Context context)
    {
        PendingIntent pi = PendingIntent.getService(context, 0,
                DelayedNotificationService.newIntent(context, 0), PendingIntent.FLAG_NO_CREATE);
        return pi != null;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
    if ( ! intent.hasExtra(EXTRA_COUNT_MISSED_NOTIFICATIONS)) return;

    SettingsPreference.setTimeLastNotification(this, 0);
    SettingsPreference.setCountLastNotifications(this, 0);

    // Only notifications beyond the threshold are reported. For example, with 12 missed and a
    // threshold of 5, the text states 7.
    int countMissedNotifications = intent.getIntExtra(
            EXTRA_COUNT_MISSED_NOTIFICATIONS, 0)
            - RangesPreference.getNotificationThresholdCount(this);

        // Uses the default locale, so the number is formatted the way the device expects.
        String content = String.format(Locale.getDefault(),
                "%d акций по вашим интересам недалеко от Вас. Не пропустите!",
                countMissedNotifications);

        Intent notificationIntent =
                new Intent(ACTION_SHOW_DELAYED_NOTIFICATION);
        notificationIntent.putExtra(EXTRA_CONTENT, content);

        // Sent as an ordered broadcast, restricted to the private permission, with RESULT_OK as
        // the starting result code.
        sendOrderedBroadcast(notificationIntent, PERM_PRIVATE,
                null, null, Activity.RESULT_OK, null, null);

    }
}
