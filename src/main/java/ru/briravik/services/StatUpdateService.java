/*
 * Marks stored code stats as used in time. For each incoming stat it looks up the code stat with
 * the same discount and shop ids and, if one is found, sets its codeInTime flag and saves it.
 * GeofenceTransitionService starts this service with the GetCode stats it records when the user
 * leaves a shop's code radius.
 */
package ru.briravik.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.briravik.db.models.Stat;
import ru.briravik.db.storages.StatStorage;
import ru.briravik.db.utils.StatUtils;

public class StatUpdateService extends IntentService {

    private static final String EXTRA_STATS = "stats";
    private static final String TAG = StatUpdateService.class.getCanonicalName();

    public static Intent newIntent(Context context, List<Stat> stats) {
        Intent intent = new Intent(context, StatUpdateService.class);
        intent.putParcelableArrayListExtra(
                EXTRA_STATS,
                new ArrayList<Parcelable>(stats)
        );
        return intent;
    }

    public StatUpdateService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        List<Stat> codeStats = intent.getParcelableArrayListExtra(EXTRA_STATS);
        for (Stat stat : codeStats) {
            Stat codeStat = StatUtils.getCodeStat(
                    this, stat.getDiscountId(), stat.getShopId()
            );
            // Incoming stats with no stored counterpart are ignored.
            if (codeStat != null) {
                codeStat.setCodeInTime(true);
                StatStorage.get(this).updateStat(codeStat);
            }
        }
    }
}
