/*
 * Builds an Education from the id and title columns of the cursor's current row.
 */
package ru.briravik.db.wrappers;

import android.database.Cursor;
import android.database.CursorWrapper;

import ru.briravik.db.models.Education;

public class EducationCursorWrapper extends CursorWrapper {
    public EducationCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads the current row only; the caller positions the cursor before calling.
     */
    public Education getEducation() {
        int id = getInt(getColumnIndex("id"));
        String title = getString(getColumnIndex("title"));

        Education education = new Education();
        education.setId(id);
        education.setTitle(title);

        return education;
    }
}
