/*
 * Shows the notification built by the parcelable NotificationDiscountWrapper in the intent, then
 * briefly wakes the screen. It does nothing when an earlier receiver in the ordered broadcast
 * changed the result from RESULT_OK. The REQUEST_CODE extra serves both as the notification id and
 * as an argument to the builder, so a repeated code replaces the earlier notification.
 */
package ru.briravik.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.NotificationManagerCompat;

import ru.briravik.db.wrappers.NotificationDiscountWrapper;

public class NotificationReceiver extends BroadcastReceiver
{
  private static final String TAG = NotificationReceiver.class.getName();

  private PowerManager.WakeLock mWakeLock;

  @Override
  public void onReceive(Context context, Intent intentNotification)
  {
    if (getResultCode() != Activity.RESULT_OK)
    {
      return;
    }

    // If the extra is absent, the code defaults to 0, so all such notifications share id 0.
    int requestCode = intentNotification.getIntExtra("REQUEST_CODE", 0);

    NotificationDiscountWrapper notificationDiscountWrapper = intentNotification.getParcelableExtra("NOTIFICATION_DISCOUNT_WRAPPER");

    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
    notificationManager.notify(requestCode, notificationDiscountWrapper.getNotification(context, requestCode));

    // Briefly wake up the screen
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
      | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);

    // Make sure to release it as soon as possible
    mWakeLock.acquire();
    mWakeLock.release();
  }
}
