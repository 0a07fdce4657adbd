/*
 * Keeps the local cache in sync with the server on a seven-minute cycle. Each run re-arms its
 * one-shot alarm and then requests discounts. The discount result carries last-update stamps for
 * dictionaries, settings, cities and shops, and each of those four is downloaded only when the
 * server's stamp is ahead of the one saved locally. Results are written into the storages through
 * Actualizer. ACTION_GOT_DISCOUNTS is broadcast to private-permission holders after discounts are
 * stored, and again after shops are refreshed. All requests run with executeSync on the
 * IntentService worker thread.
 */
package ru.briravik.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;

import ru.briravik.db.storages.CategoryStorage;
import ru.briravik.db.storages.CityStorage;
import ru.briravik.db.storages.RangesPreference;
import ru.briravik.db.storages.ShopStorage;
import ru.briravik.network.Actualizer;
import ru.briravik.network.Request;
import ru.briravik.network.RequestApi;
import ru.briravik.network.results.ResultCity;
import ru.briravik.network.results.ResultDictionaries;
import ru.briravik.network.results.ResultDiscount;
import ru.briravik.network.results.ResultRanges;
import ru.briravik.network.results.ResultShop;

public class DiscountPollService extends IntentService {

    private static final String TAG = DiscountPollService.class.getName();

    public static final String ACTION_GOT_DISCOUNTS = "ru.briravik.GOT_DISCOUNTS";
    public static final String PERM_PRIVATE = "ru.briravik.PRIVATE";

    /**
     * 7 * 60 * 1000 = 420000 ms between polls.
     */
    private static final int POLL_INTERVAL = 7 * 60 * 1000;        // 7 min

    /**
     * Codes read by handleMessage. They only select a branch and are never sent through an Android
     * Handler.
     */
    private static final int MSG_DISCOUNTS = 0;
    private static final int MSG_DICTIONARIES = 1;
    private static final int MSG_SETTINGS = 2;
    private static final int MSG_LOCATIONS = 3;
    private static final int MSG_STORES = 4;




    public DiscountPollService() {
        super(TAG);
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, DiscountPollService.class);
    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The alarm fires only once, so it is cancelled and set again here, scheduling the next
        // poll 420000 ms from now.
        setServiceAlarm(this, false);
        setServiceAlarm(this, true);

        sendMessage(MSG_DISCOUNTS);
    }

    /**
     * Schedules or cancels the single pending poll, each firing POLL_INTERVAL after now. On API
     * 21+ it uses an alarm clock, on API 19-20 an exact RTC wakeup alarm, and below that set.
     * Turning it off cancels both the alarm and the PendingIntent, so isServiceAlarmOn then
     * returns false.
     */
    public static void setServiceAlarm(Context context, boolean isOn)
    {
        Intent i = DiscountPollService.newIntent(context);
        // Request code 0 with the same intent yields one shared PendingIntent, so a newly set
        // alarm replaces the old one and cancel finds it.
        PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        if (isOn) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AlarmManager.AlarmClockInfo clockInfo = new AlarmManager.AlarmClockInfo(
                        System.currentTimeMillis() + POLL_INTERVAL, pi);
                alarmManager.setAlarmClock(clockInfo, pi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                        + POLL_INTERVAL, pi);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                        + POLL_INTERVAL, pi);
            }
        } else {
            alarmManager.cancel(pi);
            pi.cancel();
        }
    }

    public static boolean isServiceAlarmOn(Context context)
    {
        PendingIntent pi = PendingIntent.getService(context, 0,
                DiscountPollService.newIntent(context), PendingIntent.FLAG_NO_CREATE);
        return pi != null;
    }



    /**
     * Calls handleMessage directly on the current thread, so a message sent from inside a request
     * callback runs before that callback returns.
     */
    private void sendMessage(int what) {
        handleMessage(what);
    }

    private void handleMessage(int msg)
    {
        switch (msg)
        {
            case MSG_DISCOUNTS:
            {
                // The follow-up requests are started from this callback, so they run only when
                // onCompleted receives a discount result.
                RequestApi.getDiscounts(new Request.ResultCallback<ResultDiscount>() {
                    @Override
                    public void onCompleted(ResultDiscount result) {

                        Actualizer.actualizeDiscounts(DiscountPollService.this,
                                result.getDeletedDiscountIds(),
                                result.getDiscounts(),
                                result.getIncreases(),
                                result.getLastUpdate());


                        // Sent as soon as discounts are stored, before any follow-up download
                        // starts.
                        sendBroadcast(
                                new Intent(ACTION_GOT_DISCOUNTS), PERM_PRIVATE);

                        // For example, a server dictionaries stamp of 1500 against a local 1200
                        // fetches dictionaries, while equal stamps skip them. The checks run in a
                        // fixed order: dictionaries, settings, cities, shops.
                        if (result.getDictionariesLastUpdate() >
                                CategoryStorage.getLastUpdate(DiscountPollService.this))
                        {
                            sendMessage(MSG_DICTIONARIES);
                        }

                        if (result.getSettingsLastUpdate() >
                                RangesPreference.getLastUpdate(DiscountPollService.this))
                        {
                            sendMessage(MSG_SETTINGS);
                        }

                        if (result.getLocationsLastUpdate() >=
                                CityStorage.getLastUpdate(DiscountPollService.this))
                        {
                            sendMessage(MSG_LOCATIONS);
                        }

                        // A local shop stamp reset to 0 by SplashActivity loses to any positive
                        // server stamp here, so the full shop list is downloaded again.
                        if (result.getStoresLastUpdate() >
                                ShopStorage.getLastUpdate(DiscountPollService.this))
                        {
                            sendMessage(MSG_STORES);
                        }
                    }
                } ).executeSync();

                break;
            }

            case MSG_DICTIONARIES:
                RequestApi.getDictionaries(new Request.ResultCallback<ResultDictionaries>() {
                    @Override
                    public void onCompleted(ResultDictionaries result) {
                        Actualizer.actualizeDictionaries(
                                DiscountPollService.this,
                                result.getEducations(),
                                result.getHavingCars(),
                                result.getVisitingRestaurants(),
                                result.getTravelings(),
                                result.getHavingProperties(),
                                result.getCategories(),
                                result.getLastUpdate()
                        );
                    }
                }).executeSync();
                break;

            case MSG_SETTINGS:
                RequestApi.getRanges(new Request.ResultCallback<ResultRanges>() {
                    @Override
                    public void onCompleted(ResultRanges result) {
                        Actualizer.actualizeRanges(
                                DiscountPollService.this,
                                result.getLastUpdate(),
                                result.getWalkDiscountRange(),
                                result.getWalkCodeRange(),
                                result.getWalkSpeedLimit(),
                                result.getCarDiscountRange(),
                                result.getCarCodeRange(),
                                result.isDiscountIncreases(),
                                result.getNotificationThresholdCount(),
                                result.getNotificationThresholdDuration());
                    }
                }).executeSync();
                break;

            case MSG_LOCATIONS:
                RequestApi.getCities(new Request.ResultCallback<ResultCity>() {
                    @Override
                    public void onCompleted(ResultCity result) {
                        Actualizer.actualizeCities(
                                DiscountPollService.this,
                                result.getCities(),
                                result.getLastUpdate()
                        );
                    }
                }).executeSync();
                break;

            case MSG_STORES:
                RequestApi.getShops(new Request.ResultCallback<ResultShop>() {
                    @Override
                    public void onCompleted(ResultShop result) {
                        Actualizer.actualizeShops(
                                DiscountPollService.this,
                                result.getShops(),
                                result.getLastUpdate()
                        );

                        // A second broadcast, so listeners are told again once the updated shops
                        // are in storage.
                        sendBroadcast(new Intent(ACTION_GOT_DISCOUNTS),
                                PERM_PRIVATE);
                    }
                }).executeSync();
                break;

            default:
                break;
        }


    }

}
