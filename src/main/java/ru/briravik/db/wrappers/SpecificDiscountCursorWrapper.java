/*
 * Rebuilds a SpecificDiscount from one row that holds shop columns, discount columns and a uuid
 * together. It assembles a Shop first, then a Discount with the same conversions
 * DiscountCursorWrapper uses, and finally wraps both under the row's UUID. The other discount
 * columns use the names DiscountCursorWrapper reads, so a column change must be made in both
 * mappings.
 */
package ru.briravik.db.wrappers;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Date;
import java.util.UUID;

import ru.briravik.db.models.Discount;
import ru.briravik.db.models.Shop;
import ru.briravik.db.models.SpecificDiscount;
import ru.briravik.utils.ArrayUtils;

public class SpecificDiscountCursorWrapper extends CursorWrapper {
    private static final String TAG = SpecificDiscountCursorWrapper.class.getCanonicalName();

    public SpecificDiscountCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    public SpecificDiscount getSpecificDiscount() {
        // The prefixed names keep the shop's id and title apart from the discount's, which would
        // otherwise share the names id and title.
        int shopId = getInt(getColumnIndex("id_shop"));
        String shopTitle = getString(getColumnIndex("title_shop"));
        String address = getString(getColumnIndex("address"));
        double ln = getDouble(getColumnIndex("ln"));
        double lt = getDouble(getColumnIndex("lt"));

        // Only id, title, address, ln and lt are set on this Shop; no other shop column is read.
        Shop shop = new Shop();
        shop.setId(shopId);
        shop.setTitle(shopTitle);
        shop.setAddress(address);
        shop.setLn(ln);
        shop.setLt(lt);

        int[] shopIds = ArrayUtils.getIntArrayFromString(getString(getColumnIndex("shop_ids")));
        int id = getInt(getColumnIndex("id_discount"));
        int flagman = getInt(getColumnIndex("flagman"));
        String title = getString(getColumnIndex("title_discount"));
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
        // Stored integer flags become booleans: any nonzero value is true and 0 is false.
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
        // The begin and end longs become Dates, read as milliseconds since the epoch, while the
        // last-hit times stay as longs.
        discount.setDiscountBeginTime(new Date(discountBeginTime));
        discount.setDiscountEndTime(new Date(discountEndTime));
        discount.setActive(active != 0);
        discount.setRelatedDiscountIds(relatedDiscountIds);
        discount.setIncreaseIds(increaseIds);
        discount.setNew(isNew != 0);
        discount.setLastHitInBigRadius(lastHitInBigRadius);
        discount.setLastHitInSmallRadius(lastHitInSmallRadius);

        // The uuid column gives this pairing its own identity, separate from the shop and discount
        // ids.
        String uuid = getString(getColumnIndex("uuid"));

        // UUID.fromString throws IllegalArgumentException on malformed text, so each row needs a
        // well-formed uuid.
        SpecificDiscount specificDiscount = new SpecificDiscount(UUID.fromString(uuid));
        specificDiscount.setDiscount(discount);
        specificDiscount.setShop(shop);

        return specificDiscount;
    }
}
