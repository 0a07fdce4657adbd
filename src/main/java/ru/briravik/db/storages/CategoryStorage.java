/*
 * Keeps Category objects in the SQLite "categories" table and reads them back, either as a flat
 * list or as a two-level view built from the group_id column. One lazily created instance holds a
 * writable database, and its synchronized instance methods handle calls from several threads one
 * at a time. Each read wraps its cursor in a CategoryCursorWrapper, which turns rows into Category
 * objects, and closes the cursor before returning. Both grouped views put a synthetic "Все" entry
 * with id 0 at the head of each list, and the last-update time is kept in default
 * SharedPreferences.
 */
package ru.briravik.db.storages;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.briravik.db.BriraVikBaseHelper;
import ru.briravik.db.models.Category;
import ru.briravik.db.wrappers.CategoryCursorWrapper;

public class CategoryStorage {

    private static CategoryStorage sCategoryStorage;

    /**
     * Later calls ignore their context argument and return the instance built from the first one;
     * the class lock stops two first calls from each creating an instance.
     */
    public static synchronized CategoryStorage get(Context context){
        if(sCategoryStorage == null){
            sCategoryStorage = new CategoryStorage(context);
        }

        return sCategoryStorage;
    }

    /**
     * EducationStorage uses the same key, so a time stored through either class is what both
     * getLastUpdate methods return.
     */
    private static final String PREF_LAST_UPDATE = "dictionaries_last_update";

    private Context mContext;
    private SQLiteDatabase mDatabase;

    private CategoryStorage(Context context){
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to an activity.
        mContext = context.getApplicationContext();
        mDatabase = BriraVikBaseHelper.get(mContext).getWritableDatabase();

    }

    public synchronized void addCategory(Category category){
        ContentValues values = getContentValues(category);
        mDatabase.insert("categories", null, values);
    }

    public synchronized void addCategories(List<Category> categories){
        for(int i = 0; i < categories.size(); ++i){
            addCategory(categories.get(i));
        }
    }

    public synchronized void updateCategory(Category category){
        String id = String.valueOf(category.getId());

        ContentValues values = getContentValues(category);
        // Only an existing row with the same id changes; when none matches, nothing is written and
        // no row is added.
        mDatabase.update("categories", values, "id = ?", new String[] { id});
    }

    public synchronized List<Category> getCategories(){
        List<Category> categories = new ArrayList<>();
        CategoryCursorWrapper cursor = queryCategories(null, null);

        try{
            // On an empty result moveToFirst leaves the cursor past the end, so the loop never
            // runs and an empty list comes back; finally closes the cursor even if a row
            // conversion throws.
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                categories.add(cursor.getCategory());
                cursor.moveToNext();
            }
        }finally {
            cursor.close();
        }

        return categories;
    }

    public synchronized Category getCategory(int id){
        CategoryCursorWrapper cursor = queryCategories("id = ?", new String[]{String.valueOf(id)});

        try{
            // No match gives null; if several rows share the id, the first row the query returns
            // wins.
            if(cursor.getCount() == 0){
                return null;
            }

            cursor.moveToFirst();
            return cursor.getCategory();
        }finally {
            cursor.close();
        }

    }

    public synchronized void deleteCategory(Category category){
        String id = String.valueOf(category.getId());
        mDatabase.delete("categories", "id = ?", new String[]{id});
    }

    public synchronized void deleteAll(){
        mDatabase.delete("categories", null, null);
    }

    public synchronized List<Category> getMainCategories(){
        List<Category> mainCategories = new ArrayList<>();
        mainCategories.add(new Category(0, "", "Все"));

        // Top-level rows are those with an empty group_id, plus any stored row with id 0.
        CategoryCursorWrapper cursor = queryCategories("id = 0 or group_id = ?", new String[] {""});

        try{
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                mainCategories.add(cursor.getCategory());
                cursor.moveToNext();
            }
        }finally {
            cursor.close();
        }

        return mainCategories;
    }

    /**
     * Each category with a non-empty group id is mapped to the "Все" entry followed by every
     * stored category with that group id, which includes the key itself when it is stored under an
     * id other than 0. Categories with an empty group id get no entry, and the HashMap does not
     * keep the input order.
     */
    public synchronized Map<Category, List<Category>> getCategoriesAndSubCategories(List<Category> categories){
        Map<Category, List<Category>> categoriesAndSubs = new HashMap<>();

        for(Category cat : categories){
            if(cat.getGroupId().isEmpty()){
                continue;
            }

            List<Category> subCategories = new ArrayList<>();
            subCategories.add(new Category(0, "", "Все"));
            subCategories.addAll(getCategoriesForGroupId(cat.getGroupId()));
            categoriesAndSubs.put(cat, subCategories);
        }

        return categoriesAndSubs;
    }

    private synchronized List<Category> getCategoriesForGroupId(String groupId){
        List<Category> categories = new ArrayList<>();
        // id 0 is left out here because the caller already puts its own id-0 entry at the head of
        // the list.
        CategoryCursorWrapper cursor = queryCategories("id != 0 and group_id = ?", new String[] {groupId});

        try{
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                categories.add(cursor.getCategory());
                cursor.moveToNext();
            }
        }finally {
            cursor.close();
        }

        return categories;
    }

    public static synchronized void setLastUpdate(Context context, long time){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putLong(PREF_LAST_UPDATE, time).apply();
    }

    public static synchronized long getLastUpdate(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 means no update time has been stored yet.
        return prefs.getLong(PREF_LAST_UPDATE, 0);
    }

    private static ContentValues getContentValues(Category category){
        ContentValues values = new ContentValues();
        values.put("id", category.getId());
        values.put("title", category.getTitle());
        values.put("group_id", category.getGroupId());

        return values;
    }

    private CategoryCursorWrapper queryCategories(String whereClause, String[] whereArgs){
        Cursor cursor = mDatabase.query("categories", null, whereClause, whereArgs, null, null, null);
        return new CategoryCursorWrapper(cursor);
    }
}
