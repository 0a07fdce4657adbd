/*
 * Starts background location updates when a broadcast arrives, but only if three checks pass: the
 * passive location provider is enabled, the user has a non-empty token, and updates are not
 * already running. An IllegalStateException thrown by startService is printed and otherwise
 * ignored.
 */
package ru.briravik.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.google.common.base.Strings;

import ru.briravik.db.models.User;
import ru.briravik.services.StartBackgroundLocationUpdatesService;

public class LocationChangedReceiver extends BroadcastReceiver
{
  private static final String TAG = LocationChangedReceiver.class.getName();

  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (!checkLocationEnabled(context))
    {
      return;
    }

    if (Strings.isNullOrEmpty(User.get(context).getToken()))
    {
      return;
    }

    if (StartBackgroundLocationUpdatesService.isBackgroundLocationUpdatesOn(context))
    {
      return;
    }

    try
    {
      Intent intentService = StartBackgroundLocationUpdatesService.newIntent(context);
      context.startService(intentService);
    }
    catch (IllegalStateException e)
    {
      e.printStackTrace();
    }
  }

  private boolean checkLocationEnabled(Context context)
  {
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // Only the passive provider is checked; other providers are not consulted.
    return locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
  }
}
