/*
 * Rebuilds a Code from the current row, turning the stored id text into a UUID and the type text
 * into a Code.Type constant.
 */
package ru.briravik.db.wrappers;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.UUID;

import ru.briravik.db.models.Code;

public class CodeCursorWrapper extends CursorWrapper {
    public CodeCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    public Code getCode() {
        String id = getString(getColumnIndex("id"));
        String type = getString(getColumnIndex("type"));
        String code = getString(getColumnIndex("code"));

        Code codeModel = new Code(UUID.fromString(id));
        // valueOf needs the exact constant name; any other text throws IllegalArgumentException.
        codeModel.setType(Code.Type.valueOf(type));
        codeModel.setCode(code);

        return codeModel;
    }
}
