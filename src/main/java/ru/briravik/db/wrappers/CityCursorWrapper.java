/*
 * Builds a City from the cursor's current row, reading id and title plus the ln and lt columns as
 * doubles.
 */
package ru.briravik.db.wrappers;

import android.database.Cursor;
import android.database.CursorWrapper;

import ru.briravik.db.models.City;

public class CityCursorWrapper extends CursorWrapper {
    public CityCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads the row under the cursor; the caller positions it first, since this method never moves
     * it.
     */
    public City getCity() {
        int id = getInt(getColumnIndex("id"));
        String title = getString(getColumnIndex("title"));
        double ln = getDouble(getColumnIndex("ln"));
        double lt = getDouble(getColumnIndex("lt"));

        City city = new City();
        city.setId(id);
        city.setTitle(title);
        city.setLn(ln);
        city.setLt(lt);

        return city;
    }
}
