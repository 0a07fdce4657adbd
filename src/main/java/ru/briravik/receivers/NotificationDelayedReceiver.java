/*
 * Posts a system notification whose title and text are both the "content" extra; tapping it opens
 * NotificationsActivity. It does nothing when an earlier receiver in the ordered broadcast set a
 * result other than RESULT_OK. Default sound, vibration and lights are used only from 09:00 to
 * 21:59 local time. After posting, the screen is woken by acquiring and immediately releasing a
 * wake lock.
 */
package ru.briravik.receivers;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.util.Calendar;

import ru.briravik.R;
import ru.briravik.common.NotificationID;
import ru.briravik.screens.notifications.NotificationsActivity;

public class NotificationDelayedReceiver extends BroadcastReceiver
{
  private static final String TAG = NotificationDelayedReceiver.class.getName();

  @Override
  public void onReceive(Context context, Intent intentNotification)
  {
    if (getResultCode() != Activity.RESULT_OK)
    {
      return;
    }

    String content = intentNotification.getStringExtra("content");

    Intent intentStartActivity = NotificationsActivity.newIntent(context);
    // Request code 0 and flags 0 are used for every notification this receiver posts.
    PendingIntent contentIntent = PendingIntent.getActivity(
      context,
      0,
      intentStartActivity,
      0
    );

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

    builder.setTicker(context.getResources().getString(R.string.app_name));
    builder.setContentTitle(content);
    builder.setContentText(content);

    builder.setSmallIcon(R.drawable.ic_notification_drum);
    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));

    // HOUR_OF_DAY runs from 0 to 23. For example, hour 21 gets DEFAULT_ALL, while hours 22 and 7
    // post without sound, vibration or lights.
    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

    if (hour >= 9 && hour < 22)
    {
      builder.setDefaults(Notification.DEFAULT_ALL);
    }

    builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    builder.setPriority(NotificationCompat.PRIORITY_MAX);

    builder.setAutoCancel(true);
    builder.setContentIntent(contentIntent);

    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
    // The id comes from NotificationID.getID; posting with an id already on screen replaces that
    // notification.
    notificationManager.notify(NotificationID.getID(), builder.build());

    try
    {
      // Briefly wake up the screen
      PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on, even though the lock is
      // released right away.
      PowerManager.WakeLock wakeLock =  powerManager.newWakeLock(
        PowerManager.SCREEN_DIM_WAKE_LOCK |
          PowerManager.ACQUIRE_CAUSES_WAKEUP,
        TAG
      );

      // Make sure to release it as soon as possible
      wakeLock.acquire();
      wakeLock.release();
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
  }
}
