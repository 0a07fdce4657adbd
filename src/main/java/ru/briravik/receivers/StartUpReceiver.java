/*
 * After boot, restores background work for a user with a stored token. It turns on the
 * discount-poll and city-change alarms and starts background location updates, each only if it is
 * not already active. Any other action, or an empty or missing token, leaves everything unchanged.
 */
package ru.briravik.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.common.base.Strings;

import ru.briravik.db.models.User;
import ru.briravik.services.ChangeCityService;
import ru.briravik.services.DiscountPollService;
import ru.briravik.services.StartBackgroundLocationUpdatesService;

public class StartUpReceiver extends BroadcastReceiver
{
  private static final String TAG = StartUpReceiver.class.getName();

  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
    {
      if (Strings.isNullOrEmpty(User.get(context).getToken()))
      {
        return;
      }

      if (!DiscountPollService.isServiceAlarmOn(context))
      {
        DiscountPollService.setServiceAlarm(context, true);
      }

      if (!ChangeCityService.isServiceAlarmOn(context))
      {
        ChangeCityService.setServiceAlarm(context, true);
      }

      if (!StartBackgroundLocationUpdatesService.isBackgroundLocationUpdatesOn(context))
      {
        context.startService(StartBackgroundLocationUpdatesService.newIntent(context));
      }
    }
  }
}
