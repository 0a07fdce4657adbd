/*
 * Performs the initial data load as a fixed chain of blocking network calls: get an auth token,
 * register the push token if one is stored, then load shops, ranges and discounts, and hand each
 * response to Actualizer. Each step is started from the completion callback of the step before it,
 * through sendMessage, so the steps run strictly in order and nested inside one another on the
 * service's worker thread. A stored first-loading flag is raised before the chain and cleared only
 * in the last callback. Before it is cleared, background alarms and authorization are set up;
 * after it, location updates are started and a private ordered broadcast announces completion.
 */
package ru.briravik.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import ru.briravik.authorization.Authorization;
import ru.briravik.db.models.User;
import ru.briravik.db.storages.SettingsPreference;
import ru.briravik.network.Actualizer;
import ru.briravik.network.Request;
import ru.briravik.network.RequestApi;
import ru.briravik.network.results.ResultDiscount;
import ru.briravik.network.results.ResultEmpty;
import ru.briravik.network.results.ResultRanges;
import ru.briravik.network.results.ResultShop;
import ru.briravik.network.results.ResultToken;

public class FirstStartService extends IntentService {

    /**
     * Permission a receiver must hold to get the completion broadcast; GeofenceTransitionService
     * uses the same string for its broadcasts.
     */
    public static final String PERM_PRIVATE = "ru.briravik.PRIVATE";
    public static final String ACTION_FIRST_LOADING_DONE =
            "ru.briravik.FIRST_LOADING_DONE";

    /**
     * Step identifiers for handleMessage; only their being distinct matters, not their values.
     */
    private static final int TOKEN = 1;
    private static final int PUSH = 2;
    private static final int SHOPS = 3;
    private static final int RANGES = 4;
    private static final int DISCOUNTS = 5;

    private static final String TAG = FirstStartService.class.getCanonicalName();

    public static Intent newIntent(Context context) {
        return new Intent(context, FirstStartService.class);
    }

    public FirstStartService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Raised first, so the flag stays true until the DISCOUNTS callback clears it; if the
        // chain stops at an earlier step, the flag is left set.
        SettingsPreference.setFirstLoading(this, true);

        sendMessage(TOKEN);
    }

    /**
     * Dispatches synchronously, so each next step runs inside the previous step's callback, and
     * the call stack grows by one level per step.
     */
    private void sendMessage(int action) {
        handleMessage(action);
    }

    private void handleMessage(int action) {
        switch (action) {
            case TOKEN: {
                RequestApi.getToken(new Request.ResultCallback<ResultToken>() {

                    @Override
                    public void onCompleted(ResultToken response) {

                        User.get(FirstStartService.this)
                                .setToken(response.getToken())
                                .apply();

                        // The push registration step runs only when a push token is already
                        // stored; with an empty token the chain goes straight to shops.
                        if (!SettingsPreference.getPushToken(FirstStartService.this).isEmpty()) {
                            sendMessage(PUSH);
                        } else {
                            sendMessage(SHOPS);
                        }
                    }
                }).executeSync();
                break;
            }

            case PUSH: {
                RequestApi.registerPush(new Request.ResultCallback<ResultEmpty>() {
                    @Override
                    public void onCompleted(ResultEmpty response) {
                        sendMessage(SHOPS);
                    }
                }).executeSync();
                break;
            }

            case SHOPS: {
                RequestApi.getShops(new Request.ResultCallback<ResultShop>() {
                    @Override
                    public void onCompleted(ResultShop response) {
                        // Shops are stored before ranges and discounts are requested, in the order
                        // the chain enforces.
                        Actualizer.actualizeShops(FirstStartService.this,
                                response.getShops(),
                                response.getLastUpdate());

                        sendMessage(RANGES);
                    }
                }).executeSync();
                break;
            }

            case RANGES: {
                RequestApi.getRanges(new Request.ResultCallback<ResultRanges>() {
                    @Override
                    public void onCompleted(ResultRanges response) {
                        Actualizer.actualizeRanges(FirstStartService.this,
                                response.getLastUpdate(),
                                response.getWalkDiscountRange(),
                                response.getWalkCodeRange(),
                                response.getWalkSpeedLimit(),
                                response.getCarDiscountRange(),
                                response.getCarCodeRange(),
                                response.isDiscountIncreases(),
                                response.getNotificationThresholdCount(),
                                response.getNotificationThresholdDuration());

                        sendMessage(DISCOUNTS);
                    }
                }).executeSync();
                break;
            }

            case DISCOUNTS: {
                RequestApi.getDiscounts(new Request.ResultCallback<ResultDiscount>() {
                    @Override
                    public void onCompleted(ResultDiscount response) {
                        // Deleted ids, current discounts and increases are applied together, along
                        // with the server's last update time.
                        Actualizer.actualizeDiscounts(FirstStartService.this,
                                response.getDeletedDiscountIds(),
                                response.getDiscounts(),
                                response.getIncreases(),
                                response.getLastUpdate());

                        // Alarms and authorization are set up only after all three data sets are
                        // stored; the first-loading flag is still true while they run.
                        startBackgroundUpdaterIfNeeded();
                        startBackgroundChangeLocationIfNeeded();
                        Authorization.get(FirstStartService.this).authorized();

                        SettingsPreference.setFirstLoading(FirstStartService.this, false);
                        Intent intentLocation =
                                StartBackgroundLocationUpdatesService.newIntent(
                                        FirstStartService.this);
                        // Background location updates are started only here, at the end of a
                        // complete first load.
                        startService(intentLocation);
                        Intent intent = new Intent(ACTION_FIRST_LOADING_DONE);
                        // Ordered broadcast that only receivers holding PERM_PRIVATE get. It has
                        // no result receiver, handler, data or extras, and the initial result code
                        // is RESULT_OK.
                        sendOrderedBroadcast(
                                intent,
                                PERM_PRIVATE,
                                null, null, Activity.RESULT_OK, null, null
                        );
                    }
                }).executeSync();
                break;
            }
        }
    }

    /**
     * Enables the discount polling alarm only when it is not already on, so a repeated first load
     * does not call setServiceAlarm again on an existing alarm.
     */
    private void startBackgroundUpdaterIfNeeded() {
        boolean serviceAlarmIsOn = DiscountPollService.isServiceAlarmOn(this);
        if (!serviceAlarmIsOn) {
            DiscountPollService.setServiceAlarm(this, true);
        }
    }

    /**
     * Same check-then-enable pattern for the city change alarm.
     */
    private void startBackgroundChangeLocationIfNeeded() {
        boolean serviceAlarmIsOn = ChangeCityService.isServiceAlarmOn(this);
        if (!serviceAlarmIsOn) {
            ChangeCityService.setServiceAlarm(this, true);
        }
    }
}
