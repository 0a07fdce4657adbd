/*
 * Filtering helpers over Stat lists: deduplication that keeps the latest entry, and selection by
 * Stat.Type or by DateUtils.clearStatsIsNeed. They also look up the latest matching GetCode stat
 * from StatStorage and delete stats in bulk. Each filter returns a new list and leaves its input
 * untouched. The combined variants apply the type filter first and then the time filter.
 */
package ru.briravik.db.utils;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.briravik.db.models.Stat;
import ru.briravik.db.storages.StatStorage;
import ru.briravik.helpers.DateUtils;

public class StatUtils {

    private static final String TAG = StatUtils.class.getName();

    public static List<Stat> filteredUniqueStats(List<Stat> stats) {

        List<Stat> res = new ArrayList<>();

        for (Stat stat : stats) {

            // Duplicates are found with indexOf, so Stat's equals decides which stats count as the
            // same.
            int index = res.indexOf(stat);

            if (index < 0) {
                res.add(stat);
            } else if (stat.getTime().getTime() > res.get(index).getTime().getTime()) {
                // Removing and re-adding moves the newer stat to the end: A(time 5), B, A(time 9)
                // gives B, A(9). A duplicate with an equal or older time is dropped.
                res.remove(index);
                res.add(stat);
            }
        }

        return res;
    }

    public static List<Stat> filteredViewDiscountStats(List<Stat> stats) {

        List<Stat> res = new ArrayList<>();

        for (Stat stat : stats) {

            if (stat.getType() == Stat.Type.ViewDiscount) {
                res.add(stat);
            }
        }

        return res;
    }

    public static List<Stat> filteredEnterDiscountStats(List<Stat> stats) {

        List<Stat> res = new ArrayList<>();

        for (Stat stat : stats) {

            if (stat.getType() == Stat.Type.EnterDiscountRadius) {
                res.add(stat);
            }
        }

        return res;
    }

    public static List<Stat> filteredEnterCodeStats(List<Stat> stats) {

        List<Stat> res = new ArrayList<>();

        for (Stat stat : stats) {

            if (stat.getType() == Stat.Type.EnterCodeRadius) {
                res.add(stat);
            }
        }

        return res;
    }

    /**
     * Keeps every type except ViewDiscount, the complement of filteredViewDiscountStats.
     */
    public static List<Stat> filteredExcludeViewDiscountStats(List<Stat> stats) {

        List<Stat> res = new ArrayList<>();

        for (Stat stat : stats) {

            if (stat.getType() != Stat.Type.ViewDiscount) {
                res.add(stat);
            }
        }

        return res;
    }

    @Nullable
    public static Stat getCodeStat(Context context, int discountId, int shopId) {

        // Reads every stored stat on each call and filters in memory.
        List<Stat> stats = StatStorage.get(context).getStats();

        List<Stat> codeStats = new ArrayList<>();

        for (Stat stat : stats) {

            if (stat.getType() != Stat.Type.GetCode) {
                continue;
            }

            // Stats for which codeInTime returns true are skipped, as are other types, discounts
            // and shops.
            if (stat.codeInTime()) {
                continue;
            }

            if (stat.getDiscountId() != discountId) {
                continue;
            }

            if (stat.getShopId() != shopId) {
                continue;
            }

            codeStats.add(stat);
        }

        if (codeStats.isEmpty()) {
            return null;
        }

        // Sorting ascending by time makes the last element the match with the largest time.
        Collections.sort(codeStats, new StatsTimeComparator());

        return codeStats.get(codeStats.size() - 1);
    }

    public static List<Stat> filteredStatsAfter24HoursAgo(List<Stat> stats) {

        List<Stat> res = new ArrayList<>();

        for (Stat stat : stats) {

            // Keeps only stats for which DateUtils.clearStatsIsNeed returns true for their long
            // time value.
            if (DateUtils.clearStatsIsNeed(stat.getTime().getTime())) {
                res.add(stat);
            }
        }

        return res;
    }

    public static List<Stat> filteredViewDiscountStatsAfter24HoursAgo(List<Stat> stats) {

        return filteredStatsAfter24HoursAgo(filteredViewDiscountStats(stats));
    }

    public static List<Stat> filteredEnterDiscountStatsAfter24HoursAgo(List<Stat> stats) {

        return filteredStatsAfter24HoursAgo(filteredEnterDiscountStats(stats));
    }

    public static List<Stat> filteredEnterCodeStatsAfter24HoursAgo(List<Stat> stats) {

        return filteredStatsAfter24HoursAgo(filteredEnterCodeStats(stats));
    }

    public static void deleteStats(StatStorage storage, List<Stat> stats) {

        // Each stat is deleted through its own storage call, in list order.
        for (Stat stat : stats) {
            storage.deleteStat(stat);
        }
    }

}
