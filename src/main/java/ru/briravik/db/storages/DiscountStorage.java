/*
 * Persists Discount objects in the SQLite "discounts" table, turning array fields into
 * comma-separated text and booleans into 0 or 1. A single shared instance with synchronized
 * methods owns the writable database. The batch methods addDiscounts, addOrUpdates,
 * deleteDiscounts and deleteDiscountForIds run their per-item calls inside one transaction, so the
 * rows commit together and an exception during the loop rolls back the whole batch. addOrUpdate
 * first tries an insert that ignores conflicts and otherwise merges into the stored row through
 * DiscountUtils. Reads wrap cursors in DiscountCursorWrapper, and the last refresh time is kept in
 * default SharedPreferences.
 */
package ru.briravik.db.storages;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.briravik.db.BriraVikBaseHelper;
import ru.briravik.db.models.Discount;
import ru.briravik.db.utils.DiscountUtils;
import ru.briravik.db.wrappers.DiscountCursorWrapper;

public class DiscountStorage {
    private static final String TAG = "ru.briravik.db.storages.DiscountStorage";
    private static DiscountStorage sDiscountStorage;

    /**
     * Lazy singleton built from the first caller's application context.
     */
    public static synchronized DiscountStorage get(Context context) {
        if (sDiscountStorage == null) {
            sDiscountStorage = new DiscountStorage(context);
        }

        return sDiscountStorage;
    }

    private static final String PREF_LAST_UPDATE = "discounts_last_update";

    private Context mContext;
    private SQLiteDatabase mDatabase;

    private DiscountStorage(Context context) {
        mContext = context.getApplicationContext();
        mDatabase = BriraVikBaseHelper.get(mContext).getWritableDatabase();
    }

    public synchronized void addDiscount(Discount disc) {
        ContentValues values = getContentValues(disc);
        mDatabase.insert("discounts", null, values);
    }

    public synchronized void addDiscounts(List<Discount> discounts) {
        // insert reports a rejected row by returning -1 rather than throwing, so one rejected
        // discount does not undo the rest of the batch.
        mDatabase.beginTransaction();
        try {
            for (Discount disc : discounts) {
                // addDiscount is synchronized on the same instance, which this thread already
                // holds, so the call does not block.
                addDiscount(disc);
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    public synchronized void updateDiscount(Discount disc) {
        String id = String.valueOf(disc.getId());

        ContentValues values = getContentValues(disc);
        mDatabase.update("discounts", values, "id = ?", new String[]{id});
    }

    /**
     * Inserts disc when no row conflicts with it, and otherwise merges it into the stored row with
     * the same id.
     */
    public synchronized void addOrUpdate(final Discount disc) {
        ContentValues values = getContentValues(disc);
        // With CONFLICT_IGNORE, a row that breaks a table constraint is skipped and -1 comes back
        // instead of an exception; any other result is the new row id and ends the method.
        long res = mDatabase.insertWithOnConflict("discounts", null, values, SQLiteDatabase.CONFLICT_IGNORE);

        if (res == -1) { // запись не добавилась, потому что уже хранится в базе, поэтому обновим информацию в записи
            // The stored copy is read back and passed, together with disc, to
            // DiscountUtils.copyDiscountProperties. The stored object is what gets written. If no
            // stored row is found, nothing is written.
            Discount discFromDb = getDiscount(disc.getId());
            if (discFromDb != null) {
                DiscountUtils.copyDiscountProperties(disc, discFromDb);
                updateDiscount(discFromDb);
            }
        }
    }

    public synchronized void addOrUpdates(List<Discount> discounts) {
        // One transaction covers the whole list: every insert and merge commits at endTransaction,
        // or an exception before setTransactionSuccessful discards them all.
        mDatabase.beginTransaction();
        try {
            for (Discount disc : discounts) {
                addOrUpdate(disc);
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    public synchronized List<Discount> getDiscounts() {
        List<Discount> discounts = new ArrayList<>();
        DiscountCursorWrapper cursor = queryDiscounts(null, null);

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                discounts.add(cursor.getDiscount());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return discounts;
    }

    /**
     * Returns null when no row has the id; addOrUpdate relies on this to skip the merge.
     */
    public synchronized Discount getDiscount(int id) {
        DiscountCursorWrapper cursor = queryDiscounts("id = ?", new String[]{String.valueOf(id)});

        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getDiscount();
        } finally {
            cursor.close();
        }
    }

    public synchronized void deleteDiscounts(List<Discount> discounts) {
        mDatabase.beginTransaction();
        try {
            for (Discount disc : discounts) {
                deleteDiscount(disc);
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    public synchronized void deleteDiscount(Discount disc) {
        deleteDiscountForId(disc.getId());
    }

    public synchronized void deleteDiscountForId(int discountId) {
        String id = String.valueOf(discountId);
        mDatabase.delete("discounts", "id = ?", new String[]{id});
    }

    /**
     * An empty array opens and commits an empty transaction and changes nothing; ids with no row
     * are no-ops.
     */
    public synchronized void deleteDiscountForIds(int[] discountIds) {
        mDatabase.beginTransaction();
        try {
            for (int i = 0; i < discountIds.length; ++i) {
                deleteDiscountForId(discountIds[i]);
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    public synchronized void deleteAll() {
        mDatabase.delete("discounts", null, null);
    }


    public static synchronized void setLastUpdate(Context context, long time) {
        // apply() changes the in-memory value at once and writes it to disk asynchronously.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong(PREF_LAST_UPDATE, time).apply();
    }

    public static synchronized long getLastUpdate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 when no update time has ever been stored.
        return prefs.getLong(PREF_LAST_UPDATE, 0);
    }

    private static ContentValues getContentValues(Discount disc) {
        ContentValues values = new ContentValues();
        // Arrays.toString gives "[3, 7]" for ids 3 and 7; stripping brackets and whitespace stores
        // "3,7", and an empty array stores an empty string.
        values.put("shop_ids", Arrays.toString(disc.getShopIds()).replaceAll("\\[|\\]|\\s", ""));
        values.put("id", disc.getId());
        // Booleans are stored as 1 or 0 because SQLite has no boolean type.
        values.put("flagman", disc.isFlagman() ? 1 : 0);
        values.put("title", disc.getTitle());
        values.put("client_title", disc.getClientTitle());
        values.put("anons", disc.getAnons());
        values.put("banner_url", disc.getBannerUrl());
        values.put("tag", disc.getTag());
        values.put("category_id", disc.getCategoryId());
        values.put("description", disc.getDescription());
        values.put("price", disc.getPrice());
        values.put("measurement", disc.getMeasurement());
        values.put("discount_value", disc.getDiscountValue());
        // Both times must be set: getTime() is called on each, so a null begin or end time throws
        // before anything is written.
        values.put("discount_begin", disc.getDiscountBeginTime().getTime());
        values.put("discount_end_time", disc.getDiscountEndTime().getTime());
        values.put("active", disc.isActive() ? 1 : 0);
        values.put("related_discount_ids", Arrays.toString(disc.getRelatedDiscountIds()).replaceAll("\\[|\\]|\\s", ""));
        values.put("increase_ids", Arrays.toString(disc.getIncreaseIds()).replaceAll("\\[|\\]|\\s", ""));
        values.put("new", disc.isNew() ? 1 : 0);
        values.put("last_hit_in_big_radius", disc.getLastHitInBigRadius());
        values.put("last_hit_in_small_radius", disc.getLastHitInSmallRadius());

        return values;
    }

    private DiscountCursorWrapper queryDiscounts(String whereClause, String[] whereArgs) {
        Cursor cursor = mDatabase.query("discounts", null, whereClause, whereArgs, null, null, null);
        return new DiscountCursorWrapper(cursor);
    }
}
