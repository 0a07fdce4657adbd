/*
 * Background job that, every five minutes, checks whether a recently stored device location lies
 * in a known city. If it does, it announces that city in an ordered broadcast limited to holders
 * of the app's private permission. Each run first re-arms its own one-shot alarm, so the chain
 * keeps repeating until setServiceAlarm(false) breaks it. The location is read from
 * SettingsPreference rather than requested here, and the cities come from CityStorage.
 */
package ru.briravik.services;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.support.annotation.Nullable;

import ru.briravik.db.models.City;
import ru.briravik.db.storages.CityStorage;
import ru.briravik.db.storages.SettingsPreference;
import ru.briravik.db.utils.CityUtils;

public class ChangeCityService extends IntentService {
    private static final String TAG = ChangeCityService.class.getName();
    private static final int UPDATE_INTERVAL = 5 * 60 * 1000;   // 5 min

    public static final String ACTION_CHANGE_CITY = "ru.briravik.ACTION_CHANGE_CITY";
    public static final String PERM_PRIVATE = "ru.briravik.PRIVATE";

    public static final String EXTRA_CITY = "city";


    public ChangeCityService() {
        super(TAG);
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, ChangeCityService.class);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Alarms fire only once, so the next run is scheduled here. Cancelling first drops the old
        // PendingIntent before a fresh one is created.
        if (isServiceAlarmOn(this)) setServiceAlarm(this, false);
        setServiceAlarm(this, true);


        /**
         * Check, last known location.
         */

        Location lastKnownLocation = SettingsPreference.getLastKnownLocation(this);

        // Long.MAX_VALUE is the fallback when no location is stored: the NullPointerException
        // leaves it unchanged and the check below returns.
        long timeDiff = Long.MAX_VALUE;
        try {
            // Age of the stored fix in milliseconds, the unit of UPDATE_INTERVAL.
            timeDiff = System.currentTimeMillis() - lastKnownLocation.getTime();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Only fixes at most 300000 ms old are used. A fix taken 4 minutes ago gives 240000 and
        // proceeds; one taken 6 minutes ago gives 360000 and returns.
        if (timeDiff > UPDATE_INTERVAL) return;     // check time diff


        /**
         * Find nearest city.
         */
        City city = CityUtils.findNearestCityForLocation(
                CityStorage.get(this).getCities(), lastKnownLocation);

        if (city != null)
        {
            deliverResultToReceiver(city);
        }

    }

    public static void setServiceAlarm(Context context, boolean isOn)
    {
        Intent i = ChangeCityService.newIntent(context);
        // Request code 0 with the same component intent yields the same PendingIntent on every
        // call, which lets cancel and isServiceAlarmOn match the alarm that was set.
        PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        if (isOn) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AlarmManager.AlarmClockInfo clockInfo = new AlarmManager.AlarmClockInfo(
                        System.currentTimeMillis() + UPDATE_INTERVAL, pi);
                alarmManager.setAlarmClock(clockInfo, pi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                        + UPDATE_INTERVAL, pi);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                        + UPDATE_INTERVAL, pi);
            }
        } else {
            alarmManager.cancel(pi);
            pi.cancel();
        }
    }

    public static boolean isServiceAlarmOn(Context context)
    {
        PendingIntent pi = PendingIntent.getService(context, 0,
                ChangeCityService.newIntent(context), PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, which is the case
        // once setServiceAlarm(false) has cancelled it.
        return pi != null;
    }

    private void deliverResultToReceiver(City city)
    {
        Intent intent = new Intent(ACTION_CHANGE_CITY);
        intent.putExtra(EXTRA_CITY, city);

        sendOrderedBroadcast(intent, PERM_PRIVATE, null, null,
                Activity.RESULT_OK, null, null);
    }

}
