/*
 * Builds a Traveling from the id and title columns of the cursor's current row.
 */
package ru.briravik.db.wrappers;

import android.database.Cursor;
import android.database.CursorWrapper;

import ru.briravik.db.models.Traveling;

public class TravelingCursorWrapper extends CursorWrapper {
    public TravelingCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads the current row only; the caller positions the cursor before calling.
     */
    public Traveling getTraveling() {
        int id = getInt(getColumnIndex("id"));
        String title = getString(getColumnIndex("title"));

        Traveling traveling = new Traveling();
        traveling.setId(id);
        traveling.setTitle(title);

        return traveling;
    }
}
