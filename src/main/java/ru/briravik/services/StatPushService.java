/*
 * Sends three kinds of collected statistics to the server, one blocking request per non-empty
 * kind, and then clears the app's notifications. newIntent packs the lists as parcelable array
 * extras, and onHandleIntent reads them back under the same keys.
 */
package ru.briravik.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.List;

import ru.briravik.db.models.Stat;
import ru.briravik.network.RequestApi;

public class StatPushService extends IntentService {

    private static final String EXTRA_STATS_VIEW_DISCOUNT = "stats_view_discount";
    private static final String EXTRA_STATS_ENTER_CODE = "stats_enter_code";
    private static final String EXTRA_STATS_ENTER_DISCOUNT = "stats_enter_discount";

    private static final String TAG = StatPushService.class.getCanonicalName();

    public static Intent newIntent(
                            Context context,
                            List<Stat> enterDiscountStatsToPush,
                            List<Stat> enterCodeStatsToPush,
                            List<Stat> viewDiscountStatsToPush
    ) {
        Intent intent = new Intent(context, StatPushService.class);
        // Each list is copied into an ArrayList<Parcelable> because this extra takes an ArrayList
        // of Parcelable elements.
        intent.putParcelableArrayListExtra(
                EXTRA_STATS_ENTER_DISCOUNT,
                new ArrayList<Parcelable>(enterDiscountStatsToPush)
        );
        intent.putParcelableArrayListExtra(
                EXTRA_STATS_ENTER_CODE,
                new ArrayList<Parcelable>(enterCodeStatsToPush)
        );
        intent.putParcelableArrayListExtra(
                EXTRA_STATS_VIEW_DISCOUNT,
                new ArrayList<Parcelable>(viewDiscountStatsToPush)
        );

        return intent;
    }

    public StatPushService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        final List<Stat> enterDiscountStatList =
                intent.getParcelableArrayListExtra(EXTRA_STATS_ENTER_DISCOUNT);
        final List<Stat> enterCodeStatList =
                intent.getParcelableArrayListExtra(EXTRA_STATS_ENTER_CODE);
        final List<Stat> viewDiscountStatList =
                intent.getParcelableArrayListExtra(EXTRA_STATS_VIEW_DISCOUNT);

        // Empty lists send no request. The order is enter-discount, then enter-code, then view
        // stats, and each request finishes before the next one starts.
        if (!enterDiscountStatList.isEmpty()) {
            RequestApi.pushStatsEnterDiscount(enterDiscountStatList).executeSync();
        }

        if (!enterCodeStatList.isEmpty()) {
            RequestApi.pushStatsEnterCode(enterCodeStatList).executeSync();
        }

        if (!viewDiscountStatList.isEmpty()) {
            RequestApi.pushStatsViewDiscount(viewDiscountStatList).executeSync();
        }

        // Runs after the pushes even when all three lists were empty, removing every notification
        // this app has shown.
        NotificationManagerCompat.from(this).cancelAll();
    }
}
