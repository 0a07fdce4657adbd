/*
 * Mirrors Education objects, id and title only, into the SQLite "educations" table and reads them
 * back through an EducationCursorWrapper. One lazily created instance with synchronized methods
 * holds the writable database, so calls from several threads are handled one at a time. Its
 * last-update time uses the same preference key as CategoryStorage, so the two classes share one
 * stored value.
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
import ru.briravik.db.models.Education;
import ru.briravik.db.wrappers.EducationCursorWrapper;

public class EducationStorage {

    private static EducationStorage sEducationStorage;

    /**
     * Returns the one instance; only the first call's context is used to build it.
     */
    public static synchronized EducationStorage get(Context context){
        if(sEducationStorage == null){
            sEducationStorage = new EducationStorage(context);
        }

        return sEducationStorage;
    }

    /**
     * Same key as CategoryStorage: setLastUpdate here also changes what
     * CategoryStorage.getLastUpdate returns, and the reverse.
     */
    private static final String PREF_LAST_UPDATE = "dictionaries_last_update";

    private Context mContext;
    private SQLiteDatabase mDatabase;

    private EducationStorage(Context context){
        // Keeping the application context rather than the caller's avoids holding an activity for
        // the life of the singleton.
        mContext = context.getApplicationContext();
        mDatabase = BriraVikBaseHelper.get(mContext).getWritableDatabase();
    }

    public synchronized void addEducation(Education education){
        ContentValues values = getContentValues(education);
        mDatabase.insert("educations", null, values);
    }

    public synchronized void addEducations(List<Education> educations){
        // Rows are inserted one at a time with no transaction; a rejected insert returns -1, is
        // ignored, and the loop goes on.
        for(int i = 0 ; i < educations.size(); ++i){
            addEducation(educations.get(i));
        }
    }

    public synchronized void updateEducation(Education education){
        String id = String.valueOf(education.getId());

        ContentValues values = getContentValues(education);
        // Only an existing row with this id is changed; no row is created when none matches.
        mDatabase.update("educations", values, "id = ?", new String[] { id});
    }

    public synchronized  List<Education> getEducations(){
        List<Education> educations = new ArrayList<>();
        EducationCursorWrapper cursor = queryEducations(null, null);

        try{
            // For an empty table moveToFirst fails and isAfterLast is already true, so the list
            // stays empty; finally closes the cursor on every path.
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                educations.add(cursor.getEducation());
                cursor.moveToNext();
            }
        }finally {
            cursor.close();
        }

        return educations;
    }

    public synchronized Education getEducation(int id){
        EducationCursorWrapper cursor = queryEducations("id = ?", new String[]{String.valueOf(id)});

        try{
            // Null means no stored row; with duplicate ids the first row returned wins.
            if(cursor.getCount() == 0){
                return null;
            }

            cursor.moveToFirst();
            return cursor.getEducation();
        }finally {
            cursor.close();
        }

    }

    public synchronized void  deleteEducation(Education education){
        String id = String.valueOf(education.getId());
        mDatabase.delete("educations", "id = ?", new String[]{id});
    }

    public synchronized void deleteAll(){
        // Clears the table but leaves the stored last-update time as it was.
        mDatabase.delete("educations", null, null);
    }

    public static synchronized void setLastUpdate(Context context, long time){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong(PREF_LAST_UPDATE, time).apply();
    }

    public static synchronized long getLastUpdate(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(PREF_LAST_UPDATE, 0);
    }

    private static ContentValues getContentValues(Education education){
        ContentValues values = new ContentValues();
        values.put("id", education.getId());
        values.put("title", education.getTitle());

        return values;
    }

    private EducationCursorWrapper queryEducations(String whereClause, String[] whereArgs){
        Cursor cursor = mDatabase.query("educations", null, whereClause, whereArgs, null, null, null);
        return new EducationCursorWrapper(cursor);
    }
}
