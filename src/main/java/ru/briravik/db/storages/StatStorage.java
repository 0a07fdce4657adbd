/*
 * Keeps Stat records in the stat table, keyed by a UUID string, through one lazily created
 * instance that holds the writable database from BriraVikBaseHelper. Every instance method is
 * synchronized, and reads pass through queryStats, which selects all columns and wraps the cursor
 * so StatCursorWrapper can turn rows into Stat objects.
 */
package ru.briravik.db.storages;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ru.briravik.db.BriraVikBaseHelper;
import ru.briravik.db.models.Stat;
import ru.briravik.db.wrappers.StatCursorWrapper;

public class StatStorage {

    private static StatStorage sStatStorage;

    private Context mContext;
    private SQLiteDatabase mDatabase;

    /**
     * Builds the single instance on first call; only that call's context is used, and the
     * constructor reduces it to the application context.
     */
    public static synchronized StatStorage get(Context context) {
        if (sStatStorage == null) {
            sStatStorage = new StatStorage(context);
        }
        return sStatStorage;
    }

    private StatStorage(Context context) {
        mContext = context.getApplicationContext();
        mDatabase = BriraVikBaseHelper.get(mContext).getWritableDatabase();
    }

    public synchronized void addStat(Stat stat) {
        ContentValues values = getContentValues(stat);
        mDatabase.insert("stat", null, values);
    }

    /**
     * Each insert runs on its own with no transaction, so a failure part way keeps the rows
     * already inserted.
     */
    public synchronized void addStats(List<Stat> stats) {
        for (Stat stat : stats) {
            addStat(stat);
        }
    }

    /**
     * Matches by the UUID string and rewrites every column listed in getContentValues; no row is
     * added when none matches.
     */
    public synchronized void updateStat(Stat stat) {
        String id = stat.getId().toString();
        ContentValues values = getContentValues(stat);
        mDatabase.update("stat", values,
                "id = ?",
                new String[] { id });
    }

    /**
     * An empty table gives an empty list, since moveToFirst then leaves the cursor past the end
     * and the loop never runs.
     */
    public synchronized List<Stat> getStats() {
        List<Stat> stats = new ArrayList<>();
        StatCursorWrapper cursor = queryStats(null, null);

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                stats.add(cursor.getStat());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return stats;
    }

    /**
     * Returns null when no row has this id; the cursor is closed on both paths by the finally
     * block.
     */
    public synchronized Stat getStat(UUID id) {
        StatCursorWrapper cursor = queryStats(
                "id = ?",
                new String[] { id.toString() }
        );

        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getStat();
        } finally {
            cursor.close();
        }
    }

    public synchronized void deleteStat(Stat stat) {
        String id = String.valueOf(stat.getId());
        mDatabase.delete("stat",
                "id = ?",
                new String[] { id });
    }

    /**
     * Empties the stat table in one statement.
     */
    public synchronized void deleteAllStats() {
        mDatabase.delete("stat", null, null);
    }

    /**
     * time is stored as epoch milliseconds, type as its toString text, lots and code_in_time as 1
     * or 0, and code_id as null when the stat has none.
     */
    private static ContentValues getContentValues(Stat stat) {
        ContentValues values = new ContentValues();
        values.put("id", stat.getId().toString());
        values.put("discount_id", stat.getDiscountId());
        values.put("shop_id", stat.getShopId());
        values.put("time", stat.getTime().getTime());
        values.put("distance", stat.getDistance());
        values.put("type", stat.getType().toString());
        values.put("lots", stat.isLots() ? 1 : 0);
        values.put("code_id", stat.getCodeId() != null ? stat.getCodeId().toString() : null);
        values.put("increase_id", stat.getIncreaseId());
        values.put("code_in_time", stat.codeInTime() ? 1 : 0);
        return values;
    }

    /**
     * A null column list selects every column of stat.
     */
    private StatCursorWrapper queryStats(String whereClause, String[] whereArgs) {
        Cursor cursor = mDatabase.query(
                "stat",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );

        return new StatCursorWrapper(cursor);
    }
}
