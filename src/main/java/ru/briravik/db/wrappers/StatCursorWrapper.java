/*
 * Rebuilds a Stat from the cursor's current row, parsing id into a UUID, type into a Stat.Type
 * constant and time into a Date, and turning the integer flags lots and code_in_time into
 * booleans.
 */
package ru.briravik.db.wrappers;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Date;
import java.util.UUID;

import ru.briravik.db.models.Stat;

public class StatCursorWrapper extends CursorWrapper {

    public StatCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    public Stat getStat() {
        String id = getString(getColumnIndex("id"));
        int discountId = getInt(getColumnIndex("discount_id"));
        int shopId = getInt(getColumnIndex("shop_id"));
        long time = getLong(getColumnIndex("time"));
        float distance = getFloat(getColumnIndex("distance"));
        String type = getString(getColumnIndex("type"));
        int lots = getInt(getColumnIndex("lots"));
        String codeId = getString(getColumnIndex("code_id"));
        int increaseId = getInt(getColumnIndex("increase_id"));
        int codeInTime = getInt(getColumnIndex("code_in_time"));

        Stat stat = new Stat(UUID.fromString(id));
        stat.setDiscountId(discountId);
        stat.setShopId(shopId);
        stat.setTime(new Date(time));
        stat.setDistance(distance);
        // valueOf accepts only an exact constant name; any other text throws
        // IllegalArgumentException.
        stat.setType(Stat.Type.valueOf(type));
        stat.setLots(lots != 0);
        // code_id may be NULL, which yields a null UUID, while id must always hold a well-formed
        // UUID.
        stat.setCodeId(codeId != null ? UUID.fromString(codeId) : null);
        stat.setIncreaseId(increaseId);
        stat.setCodeInTime(codeInTime != 0);

        return stat;
    }
}
