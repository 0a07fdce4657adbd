/*
 * Builds a Shop from the cursor's current row, reading id, title and address directly and ln and
 * lt as doubles.
 */
package ru.briravik.db.wrappers;

import android.database.Cursor;
import android.database.CursorWrapper;

import ru.briravik.db.models.Shop;

public class ShopCursorWrapper extends CursorWrapper {

    public ShopCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads only the current row; the caller positions the cursor first.
     */
    public Shop getShop() {
        int id = getInt(getColumnIndex("id"));
        String title = getString(getColumnIndex("title"));
        String address = getString(getColumnIndex("address"));
        double ln = getDouble(getColumnIndex("ln"));
        double lt = getDouble(getColumnIndex("lt"));

        Shop shop = new Shop();
        shop.setId(id);
        shop.setTitle(title);
        shop.setAddress(address);
        shop.setLn(ln);
        shop.setLt(lt);

        return shop;
    }
}
