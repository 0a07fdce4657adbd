/*
 * Keeps rows of id and title in the havingProperties table, and keeps a last-update time in the
 * default shared preferences. One instance is built lazily by get and shared afterwards, with a
 * writable database handle opened once in its constructor. HavingProperty objects become column
 * values in getContentValues on the way in. On the way out they are rebuilt from rows by the
 * cursor wrapper that queryHavingProperties returns. The instance methods are synchronized on the
 * shared instance, so database calls from several threads do not interleave.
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
import ru.briravik.db.models.HavingProperty;
import ru.briravik.db.wrappers.HavingPropertyCursorWrapper;

public class HavingPropertyStorage {

    /**
     * Single shared instance, set on the first get and never replaced.
     */
    private static HavingPropertyStorage sHavingPropertyStorage;
    private Context mContext;
    private SQLiteDatabase mDatabase;

    private static final String PREF_LAST_UPDATE = "dictionaries_last_update";

    /**
     * The lock on the class makes the null check and the construction one step, so at most one
     * instance is ever built.
     */
    public static synchronized HavingPropertyStorage get(Context context) {
        if (sHavingPropertyStorage == null) {
            sHavingPropertyStorage = new HavingPropertyStorage(context);
        }

        return sHavingPropertyStorage;
    }

    private HavingPropertyStorage(Context context) {
        // The application context is kept instead of the caller's, so an Activity passed in is not
        // held for the life of the singleton.
        mContext = context.getApplicationContext();
        mDatabase = BriraVikBaseHelper.get(mContext).getWritableDatabase();
    }

    public synchronized void addHavingProperty(HavingProperty havingProperty) {
        ContentValues values = HavingPropertyStorage.getContentValues(havingProperty);

        mDatabase.insert("havingProperties", null, values);
    }

    /**
     * Inserts go one by one through addHavingProperty without a transaction. Each row is committed
     * on its own, and an exception midway keeps the rows already added.
     */
    public synchronized void addHavingProperties(List<HavingProperty> havingProperties) {
        for (int i = 0; i < havingProperties.size(); i++) {
            this.addHavingProperty(havingProperties.get(i));
        }
    }

    public synchronized void updateHavingProperty(HavingProperty havingProperty) {
        String id = String.valueOf(havingProperty.getId());
        ContentValues values = HavingPropertyStorage.getContentValues(havingProperty);

        // Updates by id alone and inserts nothing when the id is absent. The values also rewrite
        // id, to the same value it already has.
        mDatabase.update("havingProperties", values, "id = ?", new String[] { id });
    }

    public synchronized List<HavingProperty> getHavingProperties() {
        List<HavingProperty> havingProperties = new ArrayList<>();

        HavingPropertyCursorWrapper cursor = this.queryHavingProperties(null, null);

        try {
            // For an empty table moveToFirst leaves the cursor after the last row, the loop is
            // skipped, and an empty list comes back.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                havingProperties.add(cursor.getHavingProperty());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return havingProperties;
    }

    public synchronized HavingProperty getHavingProperty(int havingPropertyId) {
        HavingPropertyCursorWrapper cursor = this.queryHavingProperties("id = ?", new String[] { String.valueOf(havingPropertyId) });

        try {
            // Null is the answer for an unknown id, and the cursor is closed by finally on this
            // path too.
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();

            // With duplicate ids, only the first row returned is read.
            return cursor.getHavingProperty();
        } finally {
            cursor.close();
        }
    }

    public synchronized void deleteHavingProperty(HavingProperty havingProperty) {
        String id = String.valueOf(havingProperty.getId());
        // Deleting an id that is not stored removes nothing and raises no error.
        mDatabase.delete("havingProperties", "id = ?", new String[] { id });
    }

    public synchronized void deleteAll() {
        mDatabase.delete("havingProperties", null, null);
    }

    /**
     * The key string equals the one in HavingCarStorage, so setting the time here also changes
     * what HavingCarStorage.getLastUpdate returns. apply returns before the value reaches disk.
     */
    public static synchronized void setLastUpdate(Context context, long lastUpdate) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(PREF_LAST_UPDATE, lastUpdate)
                .apply();
    }

    public static synchronized long getLastUpdate(Context context) {
        // 0 is returned while no time has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(PREF_LAST_UPDATE, 0);
    }

    /**
     * Only id and title are copied into the values, so no other column is touched by insert or
     * update.
     */
    private static ContentValues getContentValues(HavingProperty havingProperty) {
        ContentValues values = new ContentValues();

        values.put("id", havingProperty.getId());
        values.put("title", havingProperty.getTitle());

        return values;
    }

    private HavingPropertyCursorWrapper queryHavingProperties(String whereClause,
                                                   String[] whereArgs) {
        // A null where clause returns the whole table, with every column and no set order.
        Cursor cursor = mDatabase.query(
                "havingProperties",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );

        return new HavingPropertyCursorWrapper(cursor);
    }
}
