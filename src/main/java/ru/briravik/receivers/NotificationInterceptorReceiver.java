/*
 * Throttles notifications in an ordered broadcast. Each call counts one more notification in the
 * current window, whose start time is kept in SettingsPreference. When the count passes the
 * configured threshold before the configured duration has elapsed, the broadcast is cancelled.
 * DelayedNotificationService is then scheduled for the rest of the window, replacing any alarm
 * already set.
 */
package ru.briravik.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.briravik.db.storages.RangesPreference;
import ru.briravik.db.storages.SettingsPreference;
import ru.briravik.services.DelayedNotificationService;

public class NotificationInterceptorReceiver extends BroadcastReceiver
{
  private static final String TAG = NotificationInterceptorReceiver.class.getName();

  @Override
  public void onReceive(Context context, Intent intent)
  {
    long timeFirstNotification = SettingsPreference.getTimeLastNotification(context);
    int countLastNotifications = SettingsPreference.getCountLastNotifications(context) + 1;
    SettingsPreference.setCountLastNotifications(context, countLastNotifications);

    // The configured duration is in seconds, so it is multiplied by 1000 to compare with
    // milliseconds.
    long notificationThresholdDuration = 1000L * RangesPreference.getNotificationThresholdDuration(context);
    int notificationThresholdCount = RangesPreference.getNotificationThresholdCount(context);

    // Example with a 60 s window and a limit of 3: if the window started 40 s ago, the 4th call is
    // cancelled and the alarm is set 20000 ms ahead.
    long timeDelay = System.currentTimeMillis() - timeFirstNotification;
    // A stored start time of 0 means no window is open, so this call opens one at the current
    // time.
    if (timeFirstNotification == 0)
    {
      SettingsPreference.setTimeLastNotification(context, System.currentTimeMillis());
    }
    else if (timeDelay > notificationThresholdDuration)
    {
      // The window has expired, so both values are cleared; this notification passes and the next
      // call opens a new window.
      SettingsPreference.setTimeLastNotification(context, 0);
      SettingsPreference.setCountLastNotifications(context, 0);
    }
    else if (notificationThresholdDuration >= timeDelay && countLastNotifications > notificationThresholdCount)
    {
      setResultCode(Activity.RESULT_CANCELED);

      if (DelayedNotificationService.isServiceAlarmOn(context))
      {
        DelayedNotificationService.setServiceAlarmCancel(context);
      }

      DelayedNotificationService.setServiceAlarmOn(context, notificationThresholdDuration - timeDelay, countLastNotifications);
    }
  }
}
