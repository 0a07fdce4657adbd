/*
 * Stores Shop records in the "shops" SQLite table through one process-wide instance, and keeps the
 * time of the last shop update in the default SharedPreferences. get creates the instance on its
 * first call, opening a writable database once, and every later call returns that same object.
 * Writes map a Shop to columns in getContentValues, and reads go through queryShops and
 * ShopCursorWrapper.getShop, with every cursor closed in a finally block. Instance methods lock on
 * the instance, while the static last-update methods lock on the class, so the two groups do not
 * block each other.
 */
package ru.briravik.db.storages;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import ru.briravik.db.BriraVikBaseHelper;
import ru.briravik.db.models.Shop;
import ru.briravik.db.wrappers.ShopCursorWrapper;

public class ShopStorage {

    private static ShopStorage sShopStorage;

    private Context mContext;
    private SQLiteDatabase mDatabase;

    private static final String PREF_LAST_UPDATE = "shops_last_update";

    public synchronized static ShopStorage get(Context context) {
        if (sShopStorage == null) {
            sShopStorage = new ShopStorage(context);
        }
        return sShopStorage;
    }

    /**
     * Keeping the application context means the singleton does not hold on to whatever Activity or
     * Service was passed in.
     */
    private ShopStorage(Context context) {
        mContext = context.getApplicationContext();
        mDatabase = BriraVikBaseHelper.get(mContext).getWritableDatabase();
    }

    public synchronized void addShop(Shop shop) {
        ContentValues values = getContentValues(shop);
        mDatabase.insert("shops", null, values);
    }

    /**
     * Wrapping the inserts in one transaction makes the batch commit once. If an exception is
     * thrown midway, endTransaction runs without setTransactionSuccessful and rolls back every row
     * from the batch. addShop re-enters the same lock, which Java allows.
     */
    public synchronized void addShops(List<Shop> shops) {
        mDatabase.beginTransaction();
        try {
            for (Shop shop : shops) {
                addShop(shop);
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    /**
     * Matches on id; if no row has that id, nothing changes and nothing is reported.
     */
    public synchronized void updateShop(Shop shop) {
        String id = String.valueOf(shop.getId());
        ContentValues values = getContentValues(shop);
        mDatabase.update("shops", values,
                "id = ?",
                new String[]{id});
    }

    public synchronized List<Shop> getShops() {
        List<Shop> shops = new ArrayList<>();
        ShopCursorWrapper cursor = queryShops(null, null);
        try {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop adds
            // nothing and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                shops.add(cursor.getShop());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return shops;
    }

    public synchronized Shop getShop(int id) {
        ShopCursorWrapper cursor = queryShops(
                "id = ?",
                new String[] { String.valueOf(id) }
        );
        try {
            // Returns null when no row matches; if several rows shared the id, only the first
            // would be returned.
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getShop();
        } finally {
            cursor.close();
        }
    }

    public synchronized void deleteShop(Shop shop) {
        String id = String.valueOf(shop.getId());
        mDatabase.delete("shops",
                "id = ?",
                new String[]{id});
    }

    public synchronized void deleteAll() {
        mDatabase.delete("shops", null, null);
    }

    public static synchronized void setLastUpdate(Context context, long lastUpdate) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong(PREF_LAST_UPDATE, lastUpdate).apply();
    }

    public static synchronized long getLastUpdate(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(PREF_LAST_UPDATE, 0);
    }

    private static ContentValues getContentValues(Shop shop) {
        ContentValues values = new ContentValues();
        values.put("id", shop.getId());
        values.put("title", shop.getTitle());
        values.put("address", shop.getAddress());
        values.put("ln", shop.getLn());
        values.put("lt", shop.getLt());
        return values;
    }

    private ShopCursorWrapper queryShops(String whereClause, String[] whereArgs) {
        Cursor cursor = mDatabase.query(
                "shops",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );
        return new ShopCursorWrapper(cursor);
    }
}
