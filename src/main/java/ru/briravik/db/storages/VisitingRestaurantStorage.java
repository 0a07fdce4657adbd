/*
 * Stores visiting restaurants in the "visitingRestaurants" SQLite table and keeps a last-update
 * timestamp in the default shared preferences. get creates one process-wide instance on first use,
 * and that instance holds a writable database from BriraVikBaseHelper. Writes build their row with
 * getContentValues. Reads go through queryVisitingRestaurants and VisitingRestaurantCursorWrapper.
 * Rows are matched by their "id" column. Instance methods lock the instance and the static
 * timestamp methods lock the class, so the two groups do not exclude each other.
 */
package ru.briravik.db.storages;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import ru.briravik.db.BriraVikBaseHelper;
import ru.briravik.db.models.VisitingRestaurant;
import ru.briravik.db.wrappers.VisitingRestaurantCursorWrapper;

public class VisitingRestaurantStorage {

    private static final String PREF_LAST_UPDATE = "dictionaries_last_update";

    private static VisitingRestaurantStorage sVisitingRestaurantStorage;

    private Context mContext;
    private SQLiteDatabase mDatabase;

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static synchronized VisitingRestaurantStorage get(Context context) {
        if (sVisitingRestaurantStorage == null) {
            sVisitingRestaurantStorage = new VisitingRestaurantStorage(context);
        }
        return sVisitingRestaurantStorage;
    }

    private VisitingRestaurantStorage(Context context) {
        // The application context is kept instead of the caller's, so the static instance does not
        // hold on to an Activity or other short-lived context.
        mContext = context.getApplicationContext();
        mDatabase = BriraVikBaseHelper.get(mContext).getWritableDatabase();
    }

    public synchronized void addVisitingRestaurant(VisitingRestaurant visitingRestaurant) {
        ContentValues values = getContentValues(visitingRestaurant);
        mDatabase.insert("visitingRestaurants", null, values);
    }

    public synchronized void addVisitingRestaurants(List<VisitingRestaurant> visitingRestaurants) {
        // Each element becomes its own insert call; the lock is reentrant, so calling the
        // synchronized single-row method from here does not block.
        for (int i = 0; i < visitingRestaurants.size(); i++) {
            addVisitingRestaurant(visitingRestaurants.get(i));
        }
    }

    public synchronized void updateVisitingRestaurant(VisitingRestaurant visitingRestaurant) {
        String id = String.valueOf(visitingRestaurant.getId());
        ContentValues values = getContentValues(visitingRestaurant);

        // Rows whose id equals the model's id get their id and title overwritten; if no row
        // matches, nothing is written.
        mDatabase.update("visitingRestaurants", values,
                "id = ?",
                new String[] {id});
    }

    public synchronized List<VisitingRestaurant> getVisitingRestaurants() {
        List<VisitingRestaurant> visitingRestaurants = new ArrayList<>();
        VisitingRestaurantCursorWrapper cursor = queryVisitingRestaurants(null, null);

        try {
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                VisitingRestaurant visitingRestaurant = cursor.getVisitingRestaurant();
                visitingRestaurants.add(visitingRestaurant);
                cursor.moveToNext();
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }
        return visitingRestaurants;
    }

    public synchronized VisitingRestaurant getVisitingRestaurant(int restaurantId) {
        VisitingRestaurantCursorWrapper cursor = queryVisitingRestaurants(
                "id = ?",
                new String[] { String.valueOf(restaurantId) }
        );

        try {
            // No match gives null; if several rows share the id, only the first one the query
            // returns is used.
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getVisitingRestaurant();
        } finally {
            cursor.close();
        }
    }

    public synchronized void deleteVisitingRestaurant(VisitingRestaurant visitingRestaurant) {
        String id = String.valueOf(visitingRestaurant.getId());
        mDatabase.delete("visitingRestaurants",
                "id = ?",
                new String[] {id});
    }

    public synchronized void deleteAll() {
        // A null where clause deletes every row in the table.
        mDatabase.delete("visitingRestaurants", null, null);
    }

    public static synchronized void setLastUpdate(Context context, long value) {

        // apply writes to disk asynchronously and reports no failure, while the new value is
        // visible to getLastUpdate in this process at once.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(PREF_LAST_UPDATE, value)
                .apply();
    }

    public static synchronized long getLastUpdate(Context context) {

        // Returns 0 when no timestamp has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(PREF_LAST_UPDATE, 0);
    }

    private static ContentValues getContentValues(VisitingRestaurant visitingRestaurant) {
        ContentValues values = new ContentValues();
        values.put("id", visitingRestaurant.getId());
        values.put("title", visitingRestaurant.getTitle());
        return values;
    }

    private VisitingRestaurantCursorWrapper queryVisitingRestaurants(String whereClause,
                                                                     String[] whereArgs) {
        // Null columns select every column, and a null where clause with null args selects every
        // row; no ordering is requested.
        Cursor cursor = mDatabase.query(
                "visitingRestaurants",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );
        return new VisitingRestaurantCursorWrapper(cursor);
    }
}
