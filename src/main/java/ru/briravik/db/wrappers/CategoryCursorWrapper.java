/*
 * Turns the cursor's current row into a Category by reading the id, title and group_id columns by
 * name.
 */
package ru.briravik.db.wrappers;

import android.database.Cursor;
import android.database.CursorWrapper;

import ru.briravik.db.models.Category;

public class CategoryCursorWrapper extends CursorWrapper {
    public CategoryCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads only the row the cursor points at; the caller moves the cursor before each call.
     */
    public Category getCategory() {
        int id = getInt(getColumnIndex("id"));
        String title = getString(getColumnIndex("title"));
        String groupId = getString(getColumnIndex("group_id"));

        Category category = new Category();
        category.setId(id);
        category.setTitle(title);
        category.setGroupId(groupId);

        return category;
    }
}
