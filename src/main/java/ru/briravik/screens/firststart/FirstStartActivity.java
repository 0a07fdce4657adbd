/*
 * Runs the first-launch data load and then hands off to the next authorization state. Unless
 * SettingsPreference reports that loading already started, a HandlerThread runs a chain of
 * synchronous requests: token, push registration when a push token exists, shops, ranges and
 * discounts. Each step's callback queues the next message on the same thread's handler. The last
 * step posts SUCCESS to uiHandler, which authorizes, starts the next state, schedules the discount
 * and city alarms, records the clearing time and finishes. The FIRST_LOADING_DONE broadcast
 * receiver performs the authorize, next-state and finish part when that broadcast arrives.
 */
package ru.briravik.screens.firststart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Nullable;

import java.util.Date;

import ru.briravik.R;
import ru.briravik.authorization.Authorization;
import ru.briravik.common.FullScreenActivity;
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
import ru.briravik.services.ChangeCityService;
import ru.briravik.services.DiscountPollService;

public class FirstStartActivity extends FullScreenActivity {
    private static final String TAG = FirstStartActivity.class.getName();

    /**
     * These are codes for uiHandler, which acts only on SUCCESS; a LOADING message reaches it but
     * matches no case.
     */
    private final static int LOADING = 0;
    private final static int SUCCESS = 1;
    private final static int ERROR = 2;

    private Authorization mAuthorization;
    private NetworkHandlerThread mThread;

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, FirstStartActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_start);

        // The receiver is registered on every creation, whether or not this instance starts the
        // loading thread.
        registerOnFirstLoadingDone();

        // When the flag reports loading already started, no thread is created and this screen
        // moves on only through the broadcast.
        if (!SettingsPreference.firstLoadingAlreadyStart(this)) {
            mThread = new NetworkHandlerThread();
            mThread.start();
        }

        // Assigning this after starting the thread is fine because uiHandler and the receiver run
        // on the main thread, which cannot process them until onCreate returns.
        mAuthorization = Authorization.get(this);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterOnFirstLoadingDone();

        // mThread is null when this instance started no loading. quit stops the looper, so steps
        // not yet dispatched are dropped.
        if (mThread != null) {
            mThread.quit();
        }
    }

    private void registerOnFirstLoadingDone() {
        IntentFilter filter = new IntentFilter("ru.briravik.FIRST_LOADING_DONE");
        // Only senders holding the ru.briravik.PRIVATE permission can deliver this broadcast.
        registerReceiver(mOnFirstLoadingDone, filter, "ru.briravik.PRIVATE", null);
    }

    private void unregisterOnFirstLoadingDone() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is only printed.
        try {
            unregisterReceiver(mOnFirstLoadingDone);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
    }

    private final BroadcastReceiver mOnFirstLoadingDone = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // This does the same hand-off as SUCCESS, but without scheduling alarms or recording
            // the clearing time.
            mAuthorization.authorized();
            mAuthorization.startNextState(FirstStartActivity.this);

            finish();
        }
    };

    private void startBackgroundUpdaterIfNeeded() {
        // The alarm is set only when it is not already on, so an existing schedule is left as is.
        if (!DiscountPollService.isServiceAlarmOn(FirstStartActivity.this)) {
            DiscountPollService.setServiceAlarm(FirstStartActivity.this, true);
        }
    }

    private void startBackgroundChangeLocationIfNeeded() {
        if (!ChangeCityService.isServiceAlarmOn(FirstStartActivity.this)) {
            ChangeCityService.setServiceAlarm(FirstStartActivity.this, true);
        }
    }

    /**
     * A Handler created without a looper binds to the constructing thread, here the main thread,
     * so startNextState and finish run on the UI thread.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    mAuthorization.authorized();
                    mAuthorization.startNextState(FirstStartActivity.this);

                    startBackgroundUpdaterIfNeeded();
                    startBackgroundChangeLocationIfNeeded();

                    // Stores the current time in milliseconds as the last statistics clearing
                    // time.
                    SettingsPreference.setStatLastClearingTime(FirstStartActivity.this, new Date().getTime());

                    FirstStartActivity.this.finish();
                    break;
            }
        }
    };

    private class NetworkHandlerThread extends HandlerThread {
        /**
         * Each code names one request step; its callback sends the next code, giving the order
         * TOKEN, PUSH (optional), SHOPS, RANGES, DISCOUNTS.
         */
        private static final int TOKEN = 1;
        private static final int PUSH = 2;
        private static final int SHOPS = 3;
        private static final int RANGES = 4;
        private static final int DISCOUNTS = 5;

        private Handler mHandler;

        public NetworkHandlerThread() {
            super(NetworkHandlerThread.class.getName());
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();

            // The handler is created here so it is bound to this thread's looper, which only
            // exists once the thread runs; fetchDataFromNetwork therefore has to wait until after
            // this assignment.
            mHandler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    switch (msg.what) {
                        case TOKEN:
                            uiHandler.sendEmptyMessage(LOADING);
                            // executeSync blocks this background thread for the request. The
                            // callback's sendEmptyMessage queues the next step on this handler, so
                            // the steps run one at a time in order.
                            RequestApi.getToken(new Request.ResultCallback<ResultToken>() {
                                @Override
                                public void onCompleted(ResultToken result) {
                                    User.get(FirstStartActivity.this)
                                            .setToken(result.getToken())
                                            .apply();

                                    // A non-empty stored push token adds the PUSH step; an empty
                                    // one goes straight to SHOPS.
                                    if (!SettingsPreference.getPushToken(FirstStartActivity.this).isEmpty()) {
                                        sendEmptyMessage(PUSH);
                                    } else {
                                        sendEmptyMessage(SHOPS);
                                    }
                                }
                            }).executeSync();
                            break;

                        case PUSH:
                            RequestApi.registerPush(new Request.ResultCallback<ResultEmpty>() {
                                @Override
                                public void onCompleted(ResultEmpty result) {
                                    sendEmptyMessage(SHOPS);
                                }
                            }).executeSync();
                            break;

                        case SHOPS:
                            RequestApi.getShops(new Request.ResultCallback<ResultShop>() {
                                @Override
                                public void onCompleted(ResultShop result) {
                                    // Shops are stored together with the server's last-update
                                    // value before ranges are requested.
                                    Actualizer.actualizeShops(FirstStartActivity.this, result.getShops(), result.getLastUpdate());
                                    sendEmptyMessage(RANGES);
                                }
                            }).executeSync();
                            break;

                        case RANGES:
                            RequestApi.getRanges(new Request.ResultCallback<ResultRanges>() {
                                @Override
                                public void onCompleted(ResultRanges result) {
                                    Actualizer.actualizeRanges(FirstStartActivity.this, result.getLastUpdate(), result.getWalkDiscountRange(), result.getWalkCodeRange(),
                                            result.getWalkSpeedLimit(), result.getCarDiscountRange(), result.getCarCodeRange(), result.isDiscountIncreases(), result.getNotificationThresholdCount(),
                                            result.getNotificationThresholdDuration());
                                    sendEmptyMessage(DISCOUNTS);
                                }
                            }).executeSync();
                            break;

                        case DISCOUNTS:
                            RequestApi.getDiscounts(new Request.ResultCallback<ResultDiscount>() {
                                @Override
                                public void onCompleted(ResultDiscount result) {
                                    Actualizer.actualizeDiscounts(FirstStartActivity.this, result.getDeletedDiscountIds(),
                                            result.getDiscounts(), result.getIncreases(), result.getLastUpdate());
                                    // SUCCESS reaches the main thread only after discounts are
                                    // actualized, the final step of the chain.
                                    uiHandler.sendEmptyMessage(SUCCESS);
                                }
                            }).executeSync();
                            break;
                    }
                }
            };

            fetchDataFromNetwork();
        }

        public void fetchDataFromNetwork() {
            // Starts the chain by queuing its first step, TOKEN.
            mHandler.sendEmptyMessage(TOKEN);
        }
    }
}
