/*
 * Builds a HavingCar from the id and title columns of the cursor's current row.
 */
package ru.briravik.db.wrappers;

import android.database.Cursor;
import android.database.CursorWrapper;

import ru.briravik.db.models.HavingCar;

public class HavingCarCursorWrapper extends CursorWrapper {
    public HavingCarCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads the current row only; the caller positions the cursor before calling.
     */
    public HavingCar getHavingCar() {
        int id = getInt(getColumnIndex("id"));
        String title = getString(getColumnIndex("title"));

        HavingCar havingCar = new HavingCar();
        havingCar.setId(id);
        havingCar.setTitle(title);

        return havingCar;
    }
}
