/*
 * Keeps Traveling entries, each an int id and a title, in the travelings table through one lazily
 * created instance holding the writable database from BriraVikBaseHelper; its instance methods are
 * synchronized and read through queryTravelings and TravelingCursorWrapper. Separately, two static
 * methods save and read a long timestamp in the default shared preferences without touching the
 * database.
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
import ru.briravik.db.models.Traveling;
import ru.briravik.db.wrappers.TravelingCursorWrapper;

public class TravelingStorage {

    /**
     * Key in the default shared preferences; getLastUpdate returns 0 when it has never been set.
     */
    private static final String PREF_LAST_UPDATE = "dictionaries_last_update";

    private static TravelingStorage sTravelingStorage;

    private Context mContext;
    private SQLiteDatabase mDatabase;

    public static synchronized TravelingStorage get(Context context) {
        if (sTravelingStorage == null) {
            sTravelingStorage = new TravelingStorage(context);
        }
        return sTravelingStorage;
    }

    /**
     * The application context keeps the singleton from holding a shorter-lived context; the
     * database is opened once and reused.
     */
    private TravelingStorage(Context context) {
        mContext = context.getApplicationContext();
        mDatabase = BriraVikBaseHelper.get(mContext).getWritableDatabase();
    }

    public synchronized void addTraveling(Traveling traveling) {
        ContentValues values = getContentValues(traveling);
        mDatabase.insert("travelings", null, values);
    }

    /**
     * Inserts one at a time with no transaction, so a failure part way keeps the rows already
     * inserted.
     */
    public synchronized void addTravelings(List<Traveling> travelings) {
        for (int i = 0; i < travelings.size(); i++) {
            Traveling traveling = travelings.get(i);
            addTraveling(traveling);
        }
    }

    /**
     * Matches by the id as text and rewrites both id and title; nothing is added when no row
     * matches.
     */
    public synchronized void updateTraveling(Traveling traveling) {
        String id = String.valueOf(traveling.getId());
        ContentValues values = getContentValues(traveling);
        mDatabase.update("travelings", values,
                "id = ?",
                new String[] { id });
    }

    public synchronized List<Traveling> getTravelings() {
        List<Traveling> travelings = new ArrayList<>();
        TravelingCursorWrapper cursor = queryTravelings(null, null);

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                travelings.add(cursor.getTraveling());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return travelings;
    }

    /**
     * Returns null when no row has this id; if several do, the first row is used.
     */
    public synchronized Traveling getTraveling(int id) {
        TravelingCursorWrapper cursor = queryTravelings(
                "id = ?",
                new String[] { String.valueOf(id) }
        );

        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getTraveling();
        } finally {
            cursor.close();
        }
    }

    public synchronized void deleteTraveling(Traveling traveling) {
        String id = String.valueOf(traveling.getId());
        mDatabase.delete("travelings",
                "id = ?",
                new String[] { id });
    }

    /**
     * Clears the table only; the last-update preference keeps its value.
     */
    public synchronized void deleteAll() {
        mDatabase.delete("travelings", null, null);
    }

    /**
     * apply() changes the in-memory preferences at once and writes to disk in the background, so a
     * following getLastUpdate already sees the new time.
     */
    public static synchronized void setLastUpdate(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putLong(PREF_LAST_UPDATE, time).apply();
    }

    public static synchronized long getLastUpdate(Context context) {
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getLong(PREF_LAST_UPDATE, 0L);
    }

    /**
     * Only id and title are stored.
     */
    private static ContentValues getContentValues(Traveling traveling) {
        ContentValues values = new ContentValues();
        values.put("id", traveling.getId());
        values.put("title", traveling.getTitle());
        return values;
    }

    /**
     * A null column list selects every column of travelings.
     */
    private TravelingCursorWrapper queryTravelings(String whereClause, String[] whereArgs) {
        Cursor cursor = mDatabase.query(
                "travelings",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );

        return new TravelingCursorWrapper(cursor);
    }
}
