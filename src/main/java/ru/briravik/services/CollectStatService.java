/*
 * Saves a batch of statistics records, handed over in an intent, to StatStorage on the
 * IntentService worker thread. It then broadcasts ACTION_STATS_UPDATED to private-permission
 * holders so listeners can reload.
 */
package ru.briravik.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.briravik.db.models.Stat;
import ru.briravik.db.storages.StatStorage;

public class CollectStatService extends IntentService {
    private static final String TAG = CollectStatService.class.getName();

    public static final String ACTION_STATS_UPDATED = "ru.briravik.ACTION_STATS_UPDATED";
    public static final String PERM_PRIVATE = "ru.briravik.PRIVATE";

    private static final String EXTRA_STATS = "stats";

    public CollectStatService() {
        super(TAG);
    }

    public static Intent newIntent(Context context, List<Stat> stats) {
        Intent intent = new Intent(context, CollectStatService.class);
        // The list is copied into an ArrayList because the parcelable-list extra requires that
        // type.
        intent.putParcelableArrayListExtra(EXTRA_STATS, new ArrayList<Stat>(stats));
        return intent;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // An intent without the stats extra is ignored, and no broadcast is sent.
        if (!intent.hasExtra(EXTRA_STATS)) return;
        ArrayList<Stat> stats = intent.getParcelableArrayListExtra(EXTRA_STATS);
        StatStorage.get(this).addStats(stats);

        sendBroadcast(
                new Intent(ACTION_STATS_UPDATED), PERM_PRIVATE);
    }
}
