/*
 * Saves Code objects into the SQLite "code" table and loads them back through a CodeCursorWrapper,
 * with all access going through one shared instance whose methods are synchronized. Ids and types
 * are written as their toString text, so every lookup, update and delete matches on the id's
 * string form.
 */
package ru.briravik.db.storages;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ru.briravik.db.BriraVikBaseHelper;
import ru.briravik.db.models.Code;
import ru.briravik.db.wrappers.CodeCursorWrapper;

/**
 * Singleton over the "code" table. Like StatStorage, it has no last-update timestamp, and its ids
 * are UUIDs stored as text.
 */
public class CodeStorage {

    private static CodeStorage sCodeStorage;

    /**
     * Lazily builds the shared instance from the first caller's application context; later context
     * arguments are not used.
     */
    public static synchronized CodeStorage get(Context context) {
        if (sCodeStorage == null) {
            sCodeStorage = new CodeStorage(context);
        }

        return sCodeStorage;
    }

    private Context mContext;
    private SQLiteDatabase mDatabase;

    private CodeStorage(Context context) {
        mContext = context.getApplicationContext();
        mDatabase = BriraVikBaseHelper.get(mContext).getWritableDatabase();
    }

    public synchronized void addCode(Code code) {
        ContentValues values = getContentValues(code);
        mDatabase.insert("code", null, values);
    }

    public synchronized void addCodes(List<Code> codes) {
        // Each code is inserted separately; no transaction groups them.
        for (Code code : codes) {
            addCode(code);
        }
    }

    public synchronized void updateCode(Code code) {
        // A code with no id throws NullPointerException here, before the database is touched.
        String codeIdString = code.getId().toString();

        ContentValues values = getContentValues(code);
        mDatabase.update("code", values, "id = ?", new String[]{codeIdString});
    }

    public synchronized List<Code> getCodes() {
        List<Code> codes = new ArrayList<>();
        CodeCursorWrapper cursor = queryCode(null, null);

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                codes.add(cursor.getCode());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return codes;
    }

    /**
     * A null id throws before any query; an unknown id returns null.
     */
    public synchronized Code getCode(UUID id) {
        CodeCursorWrapper cursor = queryCode("id = ?", new String[]{id.toString()});

        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getCode();
        } finally {
            cursor.close();
        }

    }

    public synchronized void deleteCode(Code code) {
        // For a set id, String.valueOf gives the same text as toString; a null id becomes "null",
        // which no stored UUID string equals, so nothing is deleted.
        String uuidString = String.valueOf(code.getId());
        mDatabase.delete("code", "id = ?", new String[]{uuidString});
    }

    public synchronized void deleteAllCodes() {
        mDatabase.delete("code", null, null);
    }

    private static ContentValues getContentValues(Code code) {
        ContentValues values = new ContentValues();
        values.put("id", code.getId().toString());
        values.put("type", code.getType().toString());
        values.put("code", code.getCode());

        return values;
    }

    private CodeCursorWrapper queryCode(String whereClause, String[] whereArgs) {
        // A null where clause selects every row, and the null column list selects all columns.
        Cursor cursor = mDatabase.query("code", null, whereClause, whereArgs, null, null, null);
        return new CodeCursorWrapper(cursor);
    }
}
