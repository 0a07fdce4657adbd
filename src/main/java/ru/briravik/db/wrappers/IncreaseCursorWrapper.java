/*
 * Maps the cursor's current row to an Increase, reading discount_id and id as ints and from_sum,
 * to_sum and discount_value as doubles.
 */
package ru.briravik.db.wrappers;

import android.database.Cursor;
import android.database.CursorWrapper;

import ru.briravik.db.models.Increase;

public class IncreaseCursorWrapper extends CursorWrapper {
    public IncreaseCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads the row under the cursor; each call builds a new Increase, so repeated calls on one
     * row give separate objects.
     */
    public Increase getIncrease() {
        int discountId = getInt(getColumnIndex("discount_id"));
        int id = getInt(getColumnIndex("id"));
        double fromSum = getDouble(getColumnIndex("from_sum"));
        double toSum = getDouble(getColumnIndex("to_sum"));
        double discountValue = getDouble(getColumnIndex("discount_value"));

        Increase increase = new Increase();
        increase.setDiscountId(discountId);
        increase.setId(id);
        increase.setFromSum(fromSum);
        increase.setToSum(toSum);
        increase.setDiscountValue(discountValue);

        return increase;
    }
}
