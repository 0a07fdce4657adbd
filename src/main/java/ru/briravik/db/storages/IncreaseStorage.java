/*
 * Stores increase rows in the increases table, each keyed by the pair of discount id and id and
 * carrying from_sum, to_sum and discount_value. One shared instance from get holds the writable
 * database. Writes build their values with getContentValues, and reads go through queryIncreases
 * and the cursor wrapper. The batch methods wrap their per-row calls in one transaction. Every
 * method is synchronized on the same instance, so those nested calls re-enter the lock the batch
 * already holds. hasActiveIncreasesForDiscount counts matching rows in SQL without loading them.
 */
package ru.briravik.db.storages;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ru.briravik.db.BriraVikBaseHelper;
import ru.briravik.db.models.Discount;
import ru.briravik.db.models.Increase;
import ru.briravik.db.wrappers.IncreaseCursorWrapper;

public class IncreaseStorage {

    private static IncreaseStorage sIncreaseStorage;
    private Context mContext;
    private SQLiteDatabase mDatabase;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized IncreaseStorage get(Context context) {
        if (sIncreaseStorage == null) {
            sIncreaseStorage = new IncreaseStorage(context);
        }

        return sIncreaseStorage;
    }

    private IncreaseStorage(Context context) {
        // Keeps the application context so the singleton does not hold an Activity alive.
        mContext = context.getApplicationContext();
        mDatabase = BriraVikBaseHelper.get(mContext).getWritableDatabase();
    }

    public synchronized void addIncrease(Increase increase) {
        ContentValues values = IncreaseStorage.getContentValues(increase);

        mDatabase.insert("increases", null, values);
    }

    /**
     * Runs all inserts in one transaction. setTransactionSuccessful is reached only if no
     * exception leaves the loop. endTransaction then commits every row, or otherwise rolls back
     * the whole batch.
     */
    public synchronized void addIncreases(List<Increase> increases) {
        mDatabase.beginTransaction();
        try {

            for (Increase increase : increases) {
                this.addIncrease(increase);
            }

            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    public synchronized void updateIncrease(Increase increase) {
        // Both key parts go into the where clause, so a row with the same id under a different
        // discount is left alone.
        String discountId = String.valueOf(increase.getDiscountId());
        String id = String.valueOf(increase.getId());

        ContentValues values = IncreaseStorage.getContentValues(increase);

        // Zero rows change when the pair is not stored, and no row is inserted.
        mDatabase.update(
                "increases",
                values,
                "discount_id = ? AND id = ?",
                new String[] { discountId, id }
        );
    }

    public synchronized List<Increase> getIncreases() {
        List<Increase> increases = new ArrayList<>();

        IncreaseCursorWrapper cursor = this.queryIncreases(null, null);

        try {
            // An empty table leaves the cursor past the end after moveToFirst, so an empty list is
            // returned.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                increases.add(cursor.getIncrease());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return increases;
    }

    /**
     * Returns null when no row has both ids. If several rows match, the first one the query
     * returns is used.
     */
    public synchronized Increase getIncrease(int discountId, int id) {
        IncreaseCursorWrapper cursor = this.queryIncreases(
                "discount_id = ? AND id = ?",
                new String[] { String.valueOf(discountId), String.valueOf(id) }
        );

        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();

            return cursor.getIncrease();
        } finally {
            cursor.close();
        }
    }

    /**
     * Uses the same transaction pattern as addIncreases. An empty list commits an empty
     * transaction.
     */
    public synchronized void deleteIncreases(List<Increase> increases) {
        mDatabase.beginTransaction();
        try {

            for (Increase increase : increases) {
                this.deleteIncrease(increase);
            }

            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    public synchronized void deleteIncrease(Increase increase) {
        String discountId = String.valueOf(increase.getDiscountId());
        String id = String.valueOf(increase.getId());

        mDatabase.delete(
                "increases",
                "discount_id = ? AND id = ?",
                new String[] { discountId, id }
        );
    }

    /**
     * Removes every increase of that discount, whatever its own id.
     */
    public synchronized void deleteIncreaseForDiscountId(int discountId) {
        String id = String.valueOf(discountId);

        mDatabase.delete(
                "increases",
                "discount_id = ?",
                new String[] { id }
        );
    }

    /**
     * For example, {3, 7} runs two deletes, one per discount id, and both are committed together
     * after the loop ends.
     */
    public synchronized void deleteIncreaseForDiscountIds(int[] discountIds) {
        mDatabase.beginTransaction();
        try {

            for (int i = 0; i < discountIds.length; i++) {
                this.deleteIncreaseForDiscountId(discountIds[i]);
            }

            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    public synchronized void deleteAll() {
        mDatabase.delete(
                "increases",
                null,
                null
        );
    }

    /**
     * Counts the discount's rows whose discount_value is not -1. For example, rows with values 5
     * and -1 give a count of 1 and so true, and a discount with only -1 rows gives false. In SQL a
     * NULL discount_value makes the comparison NULL, so such rows are not counted either.
     */
    public synchronized boolean hasActiveIncreasesForDiscount(Discount discount) {
        long entries = DatabaseUtils.queryNumEntries(
                mDatabase,
                "increases",
                "discount_id = ? and discount_value != -1",
                new String[] { String.valueOf(discount.getId()) }
        );

        return entries > 0;
    }

    private static ContentValues getContentValues(Increase increase) {
        ContentValues values = new ContentValues();

        // Both key columns are included, so updateIncrease writes back the same discount id and id
        // it matched on.
        values.put("discount_id", increase.getDiscountId());
        values.put("id", increase.getId());
        values.put("from_sum", increase.getFromSum());
        values.put("to_sum", increase.getToSum());
        values.put("discount_value", increase.getDiscountValue());

        return values;
    }

    private IncreaseCursorWrapper queryIncreases(String whereClause,
                                                   String[] whereArgs) {
        // Null columns and a null where clause select every column of every row, in no stated
        // order.
        Cursor cursor = mDatabase.query(
                "increases",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );

        return new IncreaseCursorWrapper(cursor);
    }
}
