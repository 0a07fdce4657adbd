/*
 * Builds a HavingProperty from the id and title columns of the cursor's current row.
 */
package ru.briravik.db.wrappers;

import android.database.Cursor;
import android.database.CursorWrapper;

import ru.briravik.db.models.HavingProperty;

public class HavingPropertyCursorWrapper extends CursorWrapper {
    public HavingPropertyCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads only the row the cursor points at; the caller positions the cursor before calling.
     */
    public HavingProperty getHavingProperty() {
        int id = getInt(getColumnIndex("id"));
        String title = getString(getColumnIndex("title"));

        HavingProperty havingProperty = new HavingProperty();
        havingProperty.setId(id);
        havingProperty.setTitle(title);

        return havingProperty;
    }
}
