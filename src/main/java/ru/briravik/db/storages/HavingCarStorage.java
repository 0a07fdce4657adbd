/*
 * Keeps rows of id and title in the havingCars table of the app's SQLite database, and keeps a
 * last-update time in the default shared preferences. get builds one shared instance on its first
 * call, and every later call returns that instance whatever context is passed. Writes turn a
 * HavingCar into column values through getContentValues. Reads go through queryHavingCars and the
 * cursor wrapper, which builds a HavingCar from each row. The instance methods are synchronized on
 * that one instance, so calls from different threads run one at a time.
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
import ru.briravik.db.models.HavingCar;
import ru.briravik.db.wrappers.HavingCarCursorWrapper;

public class HavingCarStorage {

    /**
     * Shared instance, null until the first call to get.
     */
    private static HavingCarStorage sHavingCarStorage;
    private Context mContext;
    private SQLiteDatabase mDatabase;

    private static final String PREF_LAST_UPDATE = "dictionaries_last_update";

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two
     * instances, each with its own database handle.
     */
    public static synchronized HavingCarStorage get(Context context) {
        if (sHavingCarStorage == null) {
            sHavingCarStorage = new HavingCarStorage(context);
        }

        return sHavingCarStorage;
    }

    private HavingCarStorage(Context context) {
        // Holds the application context, which outlives any Activity, so the long-lived singleton
        // does not keep a shorter-lived context in memory.
        mContext = context.getApplicationContext();
        mDatabase = BriraVikBaseHelper.get(mContext).getWritableDatabase();
    }

    public synchronized void addHavingCar(HavingCar havingCar) {
        ContentValues values = HavingCarStorage.getContentValues(havingCar);

        mDatabase.insert("havingCars", null, values);
    }

    /**
     * Each row goes through addHavingCar on its own with no surrounding transaction, so an
     * exception partway leaves the earlier rows inserted.
     */
    public synchronized void addHavingCars(List<HavingCar> havingCars) {
        for (int i = 0; i < havingCars.size(); i++) {
            this.addHavingCar(havingCars.get(i));
        }
    }

    public synchronized void updateHavingCar(HavingCar havingCar) {
        String id = String.valueOf(havingCar.getId());
        ContentValues values = HavingCarStorage.getContentValues(havingCar);

        // Matches on id only. When no row has that id, nothing changes and no row is inserted. The
        // id is also written back through values, with the same value.
        mDatabase.update("havingCars", values, "id = ?", new String[] { id });
    }

    public synchronized List<HavingCar> getHavingCars() {
        List<HavingCar> havingCars = new ArrayList<>();

        HavingCarCursorWrapper cursor = this.queryHavingCars(null, null);

        try {
            // On an empty result moveToFirst leaves the cursor past the end, so the loop never
            // runs and an empty list is returned.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                havingCars.add(cursor.getHavingCar());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return havingCars;
    }

    public synchronized HavingCar getHavingCar(int havingCarId) {
        HavingCarCursorWrapper cursor = this.queryHavingCars("id = ?", new String[] { String.valueOf(havingCarId) });

        try {
            // Returns null rather than throwing when no row matches, and the finally block still
            // closes the cursor.
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();

            // If several rows share the id, only the first row the query returns is used.
            return cursor.getHavingCar();
        } finally {
            cursor.close();
        }
    }

    public synchronized void deleteHavingCar(HavingCar havingCar) {
        String id = String.valueOf(havingCar.getId());
        mDatabase.delete("havingCars", "id = ?", new String[] { id });
    }

    public synchronized void deleteAll() {
        mDatabase.delete("havingCars", null, null);
    }

    /**
     * Static, and it uses the key "dictionaries_last_update", which HavingPropertyStorage also
     * uses, so both classes read and write one stored value. apply changes the in-memory
     * preferences at once and writes them to disk in the background.
     */
    public static synchronized void setLastUpdate(Context context, long lastUpdate) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(PREF_LAST_UPDATE, lastUpdate)
                .apply();
    }

    /**
     * Returns 0 until a time has been stored.
     */
    public static synchronized long getLastUpdate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(PREF_LAST_UPDATE, 0);
    }

    /**
     * Only id and title are set here. No other column of the table is written by add or update.
     */
    private static ContentValues getContentValues(HavingCar havingCar) {
        ContentValues values = new ContentValues();

        values.put("id", havingCar.getId());
        values.put("title", havingCar.getTitle());

        return values;
    }

    private HavingCarCursorWrapper queryHavingCars(String whereClause,
                                                   String[] whereArgs) {
        // A null column list selects every column and a null where clause selects every row. No
        // order is given, so rows come back in whatever order SQLite returns.
        Cursor cursor = mDatabase.query(
                "havingCars",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );

        return new HavingCarCursorWrapper(cursor);
    }
}
