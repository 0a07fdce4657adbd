/*
 * Maps one row of a discount query into a Discount model. Every column is read by name into locals
 * first, then a fresh Discount is filled through its setters, turning storage forms back into
 * model types: integer flags become booleans, begin and end longs become Dates, and string columns
 * become int arrays through ArrayUtils. SpecificDiscountCursorWrapper repeats this mapping with
 * its own names for the discount id and title, so a column change must be made in both.
 */
package ru.briravik.db.wrappers;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Date;

import ru.briravik.db.models.Discount;
import ru.briravik.utils.ArrayUtils;

public class DiscountCursorWrapper extends CursorWrapper {
    public DiscountCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    public Discount getDiscount() {
        // shop_ids is stored as a string; ArrayUtils turns it into an int array.
        int[] shopIds = ArrayUtils.getIntArrayFromString(getString(getColumnIndex("shop_ids")));
        int id = getInt(getColumnIndex("id"));
        int flagman = getInt(getColumnIndex("flagman"));
        String title = getString(getColumnIndex("title"));
        String clientTitle = getString(getColumnIndex("client_title"));
        String anons = getString(getColumnIndex("anons"));
        String bannerUrl = getString(getColumnIndex("banner_url"));
        String tag = getString(getColumnIndex("tag"));
        int categoryId = getInt(getColumnIndex("category_id"));
        String description = getString(getColumnIndex("description"));
        double price = getDouble(getColumnIndex("price"));
        String measurement = getString(getColumnIndex("measurement"));
        double discountValue = getDouble(getColumnIndex("discount_value"));
        long discountBeginTime = getLong(getColumnIndex("discount_begin"));
        long discountEndTime = getLong(getColumnIndex("discount_end_time"));
        int active = getInt(getColumnIndex("active"));
        int[] relatedDiscountIds = ArrayUtils.getIntArrayFromString(getString(getColumnIndex("related_discount_ids")));
        int[] increaseIds = ArrayUtils.getIntArrayFromString(getString(getColumnIndex("increase_ids")));
        int isNew = getInt(getColumnIndex("new"));
        long lastHitInBigRadius = getLong(getColumnIndex("last_hit_in_big_radius"));
        long lastHitInSmallRadius = getLong(getColumnIndex("last_hit_in_small_radius"));

        Discount discount = new Discount();
        discount.setShopIds(shopIds);
        discount.setId(id);
        // Flags are stored as integers; any nonzero value counts as true, so 1 and 2 both give
        // true and only 0 gives false.
        discount.setFlagman(flagman != 0);
        discount.setTitle(title);
        discount.setClientTitle(clientTitle);
        discount.setAnons(anons);
        discount.setBannerUrl(bannerUrl);
        discount.setTag(tag);
        discount.setCategoryId(categoryId);
        discount.setDescription(description);
        discount.setPrice(price);
        discount.setMeasurement(measurement);
        discount.setDiscountValue(discountValue);
        // The stored longs are read as milliseconds since the epoch and wrapped in Date objects.
        discount.setDiscountBeginTime(new Date(discountBeginTime));
        discount.setDiscountEndTime(new Date(discountEndTime));
        discount.setActive(active != 0);
        discount.setRelatedDiscountIds(relatedDiscountIds);
        discount.setIncreaseIds(increaseIds);
        discount.setNew(isNew != 0);
        // Unlike begin and end, the last-hit times stay as raw longs.
        discount.setLastHitInBigRadius(lastHitInBigRadius);
        discount.setLastHitInSmallRadius(lastHitInSmallRadius);

        return discount;
    }
}
