/*
 * Stores City objects, including their ln and lt values, in the SQLite "cities" table and reads
 * them back by id, by title or all at once. One lazily created instance owns a writable database,
 * and its synchronized instance methods handle calls one at a time. Each read wraps the query
 * cursor in a CityCursorWrapper, which turns rows into City objects, and closes it before
 * returning. The time of the last refresh is kept separately in default SharedPreferences under
 * its own key.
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
import ru.briravik.db.models.City;
import ru.briravik.db.wrappers.CityCursorWrapper;

public class CityStorage {

    private static CityStorage sCityStorage;

    /**
     * The first caller's context decides which application context is kept; the static lock stops
     * two threads from each creating an instance.
     */
    public static synchronized CityStorage get(Context context){
        if(sCityStorage == null){
            sCityStorage = new CityStorage(context);
        }

        return sCityStorage;
    }

    private static final String PREF_LAST_UPDATE = "locations_last_update";

    private Context mContext;
    private SQLiteDatabase mDatabase;

    private CityStorage(Context context){
        mContext = context.getApplicationContext();
        mDatabase = BriraVikBaseHelper.get(mContext).getWritableDatabase();

    }

    public synchronized void addCity(City city){
        ContentValues values = getContentValues(city);
        mDatabase.insert("cities", null, values);
    }

    /**
     * Each row is inserted on its own, outside a transaction, so rows inserted before an exception
     * stay in the table.
     */
    public synchronized void addCities(List<City> cities){
        for(int i = 0; i < cities.size(); ++i){
            addCity(cities.get(i));
        }
    }

    public synchronized void updateCity(City city){
        String id = String.valueOf(city.getId());

        ContentValues values = getContentValues(city);
        // Matches on id only; a city with no stored row changes nothing.
        mDatabase.update("cities", values, "id = ?", new String[] { id});
    }

    public synchronized List<City> getCities(){
        List<City> cities = new ArrayList<>();
        CityCursorWrapper cursor = queryCities(null, null);

        try{
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                cities.add(cursor.getCity());
                cursor.moveToNext();
            }
        }finally {
            cursor.close();
        }

        return cities;
    }

    public synchronized City getCity(int id){
        CityCursorWrapper cursor = queryCities("id = ?", new String[]{String.valueOf(id)});

        try{
            if(cursor.getCount() == 0){
                return null;
            }

            cursor.moveToFirst();
            return cursor.getCity();
        }finally {
            cursor.close();
        }

    }

    public synchronized void deleteCity(City city){
        String id = String.valueOf(city.getId());
        mDatabase.delete("cities", "id = ?", new String[]{id});
    }

    public synchronized void deleteAll(){
        mDatabase.delete("cities", null, null);
    }

    /**
     * The title must be equal under SQL comparison; with several matches the first row returned
     * wins, and no match gives null.
     */
    public synchronized City findCityForTitle(String title){
        CityCursorWrapper cursor = queryCities("title = ?", new String[]{title});

        try{
            if(cursor.getCount() == 0){
                return null;
            }

            cursor.moveToFirst();
            return cursor.getCity();
        }finally {
            cursor.close();
        }
    }


    public static synchronized void setLastUpdate(Context context, long time){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so getLastUpdate sees the new value immediately.
        prefs.edit().putLong(PREF_LAST_UPDATE, time).apply();
    }

    public static synchronized long getLastUpdate(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 means no update has been recorded yet.
        return prefs.getLong(PREF_LAST_UPDATE, 0);
    }

    private static ContentValues getContentValues(City city){
        ContentValues values = new ContentValues();
        values.put("id", city.getId());
        values.put("title", city.getTitle());
        values.put("ln", city.getLn());
        values.put("lt", city.getLt());

        return values;
    }

    private CityCursorWrapper queryCities(String whereClause, String[] whereArgs){
        Cursor cursor = mDatabase.query("cities", null, whereClause, whereArgs, null, null, null);
        return new CityCursorWrapper(cursor);
    }
}
