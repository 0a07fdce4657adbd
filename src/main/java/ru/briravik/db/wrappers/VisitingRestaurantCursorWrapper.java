/*
 * Builds a VisitingRestaurant from the id and title columns of the cursor's current row.
 */
package ru.briravik.db.wrappers;

import android.database.Cursor;
import android.database.CursorWrapper;

import ru.briravik.db.models.VisitingRestaurant;

public class VisitingRestaurantCursorWrapper extends CursorWrapper {
    public VisitingRestaurantCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads only the row the cursor points at; each call returns a new object, and the caller
     * positions the cursor before calling.
     */
    public VisitingRestaurant getVisitingRestaurant() {
        int id = getInt(getColumnIndex("id"));
        String title = getString(getColumnIndex("title"));

        VisitingRestaurant visitingRestaurant = new VisitingRestaurant();
        visitingRestaurant.setId(id);
        visitingRestaurant.setTitle(title);

        return visitingRestaurant;
    }
}
