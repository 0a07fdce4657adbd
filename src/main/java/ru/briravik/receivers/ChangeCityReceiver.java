/*
 * Resets the app to first-start state when an ordered broadcast carries a different city. It saves
 * the city and turns off the discount-poll and city-change alarms and background location updates.
 * It empties the shop, discount, increase, code and stat storages and clears the last known
 * location. Finally it sets the first-start authorization state and starts FirstStartService.
 * Nothing happens if an earlier receiver cancelled the broadcast, or if the city extra is missing
 * or equal to the current one.
 */
package ru.briravik.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

import ru.briravik.authorization.Authorization;
import ru.briravik.db.models.City;
import ru.briravik.db.models.User;
import ru.briravik.db.storages.CodeStorage;
import ru.briravik.db.storages.DiscountStorage;
import ru.briravik.db.storages.IncreaseStorage;
import ru.briravik.db.storages.SettingsPreference;
import ru.briravik.db.storages.ShopStorage;
import ru.briravik.db.storages.StatStorage;
import ru.briravik.screens.sales.SalesFragment;
import ru.briravik.services.ChangeCityService;
import ru.briravik.services.DiscountPollService;
import ru.briravik.services.FirstStartService;

public class ChangeCityReceiver extends BroadcastReceiver
{
  private static final String TAG = ChangeCityReceiver.class.getName();

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // In an ordered broadcast, any result other than RESULT_OK means an earlier receiver cancelled
    // delivery.
    if (getResultCode() != Activity.RESULT_OK)
    {
      return;
    }
    City city = intent.getParcelableExtra("city");
    if ((city != null) && !city.equals(User.get(context).getCity()))
    {
      User.get(context).setCity(city).apply();

      DiscountPollService.setServiceAlarm(context, false);
      ChangeCityService.setServiceAlarm(context, false);
      SalesFragment.cancelBackgroundLocationUpdates(context);

      ShopStorage.get(context).deleteAll();
      // Last-update times for shops and discounts are reset to 0 along with the deleted rows.
      ShopStorage.setLastUpdate(context, 0);

      DiscountStorage.get(context).deleteAll();
      DiscountStorage.setLastUpdate(context, 0);

      IncreaseStorage.get(context).deleteAll();

      CodeStorage.get(context).deleteAllCodes();

      StatStorage.get(context).deleteAllStats();

      SettingsPreference.removeLastKnownLocation(context);
      // Records the current time, in epoch milliseconds, as the last stat clearing.
      SettingsPreference.setStatLastClearingTime(context, (new Date()).getTime());

      Authorization authorization = Authorization.get(context);
      // The authorization state is reset before FirstStartService starts, so the service runs with
      // first-start state already in place.
      authorization.setAuthorizationState(authorization.getFirstStartState());
      Intent firstStartIntent = FirstStartService.newIntent(context);
      context.startService(firstStartIntent);
    }
  }
}
