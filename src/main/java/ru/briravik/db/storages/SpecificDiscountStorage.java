/*
 * Stores links between a shop and a discount in the specificDiscount table, each row keyed by a
 * UUID string, and reads them back joined with the shops and discounts tables. One lazily created
 * instance holds the writable database from BriraVikBaseHelper, and every public instance method
 * is synchronized on it, so calls from several threads run one at a time. All reads go through
 * querySpecificDiscount, which applies the shared join and column list and wraps the cursor so
 * SpecificDiscountCursorWrapper can turn rows into SpecificDiscount objects. Most filtered reads
 * keep only rows with flagman = 1 and active = 1 whose discount_end_time is later than a
 * zone-shifted "now" in seconds.
 */
package ru.briravik.db.storages;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import ru.briravik.db.BriraVikBaseHelper;
import ru.briravik.db.models.Discount;
import ru.briravik.db.models.Shop;
import ru.briravik.db.models.SpecificDiscount;
import ru.briravik.db.utils.DbUtils;
import ru.briravik.db.wrappers.SpecificDiscountCursorWrapper;
import ru.briravik.utils.ArrayUtils;

public class SpecificDiscountStorage {
    private final static String TAG = SpecificDiscountStorage.class.getName();
    private static SpecificDiscountStorage sSpecificDiscountStorage;

    private Context mContext;
    private SQLiteDatabase mDatabase;

    /**
     * Inner joins: a link whose shop or discount row is missing is left out of every query and
     * count in this class, since all of them use this table expression.
     */
    private final String mTable = "specificDiscount " +
            "join shops on shops.id = specificDiscount.shop_id " +
            "join discounts on discounts.id = specificDiscount.discount_id";

    /**
     * Both joined tables have id and title columns, so those four are aliased (id_shop,
     * title_shop, id_discount, title_discount) to keep them apart in the result set; the other
     * columns keep their plain names.
     */
    private final String[] mColumns = new String[]{
            "shops.id as id_shop",
            "shops.title as title_shop",
            "shops.address",
            "shops.ln",
            "shops.lt",
            "discounts.shop_ids",
            "discounts.id as id_discount",
            "discounts.flagman",
            "discounts.title as title_discount",
            "discounts.client_title",
            "discounts.anons",
            "discounts.banner_url",
            "discounts.tag",
            "discounts.category_id",
            "discounts.description",
            "discounts.price",
            "discounts.measurement",
            "discounts.discount_value",
            "discounts.discount_begin",
            "discounts.discount_end_time",
            "discounts.active",
            "discounts.related_discount_ids",
            "discounts.increase_ids",
            "discounts.new",
            "discounts.last_hit_in_big_radius",
            "discounts.last_hit_in_small_radius",
            "specificDiscount.uuid"
    };

    /**
     * The application context keeps the singleton from holding on to a shorter-lived context; the
     * database is opened once here and reused for the life of the instance.
     */
    private SpecificDiscountStorage(Context context) {
        mContext = context.getApplicationContext();
        mDatabase = BriraVikBaseHelper.get(mContext).getWritableDatabase();
    }

    /**
     * Synchronized so that two first callers cannot build two instances; only the first call's
     * context is ever used.
     */
    public synchronized static SpecificDiscountStorage get(Context context) {
        if (sSpecificDiscountStorage == null) {
            sSpecificDiscountStorage = new SpecificDiscountStorage(context);
        }
        return sSpecificDiscountStorage;
    }

    /**
     * Only uuid, shop_id and discount_id are written, so the shop and discount rows must already
     * exist for the link to appear in reads. insert reports failure through its return value,
     * which is ignored here.
     */
    public synchronized void addSpecificDiscount(SpecificDiscount specificDiscount) {
        ContentValues contentValues = getContentValues(specificDiscount);
        mDatabase.insert("specificDiscount", null, contentValues);
    }

    /**
     * All inserts share one transaction and are committed together at endTransaction; if any call
     * throws, setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
     * Calling the synchronized addSpecificDiscount from here works because Java monitors are
     * reentrant.
     */
    public synchronized void addSpecificDiscounts(List<SpecificDiscount> specificDiscounts) {
        mDatabase.beginTransaction();
        try {
            for (SpecificDiscount specificDiscount : specificDiscounts) {
                addSpecificDiscount(specificDiscount);
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }

    /**
     * Matches by the UUID string and rewrites all three columns, uuid included with its own value;
     * nothing is added when no row matches.
     */
    public synchronized void updateSpecificDiscount(SpecificDiscount specificDiscount) {
        String uuidString = specificDiscount.getId().toString();
        ContentValues contentValues = getContentValues(specificDiscount);
        mDatabase.update("specificDiscount", contentValues,
                "uuid = ?",
                new String[]{uuidString});
    }

    /**
     * Updates run one by one outside any transaction, so a failure part way leaves the earlier
     * updates in place.
     */
    public synchronized void updateSpecificDiscounts(List<SpecificDiscount> specificDiscounts) {
        for (SpecificDiscount specificDiscount : specificDiscounts) {
            updateSpecificDiscount(specificDiscount);
        }
    }

    /**
     * Returns null when no row has this UUID; if several do, the first row the cursor yields is
     * used.
     */
    public synchronized SpecificDiscount getSpecificDiscount(UUID id) {
        SpecificDiscountCursorWrapper cursor = querySpecificDiscount(
                "uuid = ?",
                new String[]{id.toString()});
        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();
            return cursor.getSpecificDiscount();
        } finally {
            cursor.close();
        }
    }

    /**
     * On an empty result moveToFirst leaves the cursor past the last row, so the loop never runs
     * and an empty list comes back. The finally block closes the cursor even if building an object
     * throws.
     */
    public synchronized List<SpecificDiscount> getSpecificDiscounts() {
        List<SpecificDiscount> specificDiscounts = new ArrayList<>();
        SpecificDiscountCursorWrapper cursor = querySpecificDiscount(null, null);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                specificDiscounts.add(cursor.getSpecificDiscount());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return specificDiscounts;
    }

    public synchronized void deleteSpecificDiscount(SpecificDiscount specificDiscount) {
        String uuidString = specificDiscount.getId().toString();
        mDatabase.delete("specificDiscount",
                "uuid = ?",
                new String[]{uuidString});
    }

    /**
     * Removes every link row; the shops and discounts tables are not touched.
     */
    public synchronized void deleteSpecificDiscounts() {
        mDatabase.delete("specificDiscount", null, null);
    }

    /**
     * Results are grouped in an ArrayListMultimap, which keeps duplicate discounts under one shop
     * and merges shops through Shop's equals and hashCode.
     */
    public synchronized Multimap<Shop, Discount> getActiveFlagmanNotEndedDiscounts() {
        Multimap<Shop, Discount> discountsInShop = ArrayListMultimap.create();
        // Epoch milliseconds plus the zone's raw offset (daylight saving not included), divided
        // down to seconds for comparison with discount_end_time. Example: 1,000,000,000,000 ms
        // with a 10,800,000 ms offset gives 1,000,010,800. Every filtered method below computes
        // the same value.
        long now = (new Date().getTime() + Calendar.getInstance().getTimeZone().getRawOffset()) / 1000;
        SpecificDiscountCursorWrapper cursor = querySpecificDiscount(
                "flagman = ? and discount_end_time > ? and active = ?",
                new String[]{String.valueOf(1), String.valueOf(now), String.valueOf(1)});

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SpecificDiscount specificDiscount = cursor.getSpecificDiscount();
                discountsInShop.put(specificDiscount.getShop(), specificDiscount.getDiscount());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return discountsInShop;
    }

    /**
     * Uses the same joined table and filter as getDiscountsInShop but only counts rows, so true
     * here means that method, given the same shop, discount and current second, returns at least
     * one item.
     */
    public synchronized boolean hasDiscountsInShop(Shop shop, Discount excludeDiscount) {
        long now = (new Date().getTime() + Calendar.getInstance().getTimeZone().getRawOffset()) / 1000;
        // Rows for excludeDiscount's own id are left out and shop_id limits the count to one shop;
        // both objects must be non-null since their ids are read.
        long count = DatabaseUtils.queryNumEntries(mDatabase, mTable,
                "flagman = ? and " +
                        "discount_end_time > ? and " +
                        "active = ? and " +
                        "discount_id != ? and " +
                        "shop_id = ?",
                new String[]{String.valueOf(1), String.valueOf(now), String.valueOf(1), String.valueOf(excludeDiscount.getId()), String.valueOf(shop.getId())});
        return count > 0;
    }

    /**
     * Returns only the Discount side of each row; a discount linked twice to this shop appears
     * twice in the list.
     */
    public synchronized List<Discount> getDiscountsInShop(Shop shop, Discount excludeDiscount) {
        List<Discount> discounts = new ArrayList<>();
        long now = (new Date().getTime() + Calendar.getInstance().getTimeZone().getRawOffset()) / 1000;
        SpecificDiscountCursorWrapper cursor = querySpecificDiscount(
                "flagman = ? and " +
                        "discount_end_time > ? and " +
                        "active = ? and " +
                        "discount_id != ? and " +
                        "shop_id = ?",
                new String[]{String.valueOf(1), String.valueOf(now), String.valueOf(1), String.valueOf(excludeDiscount.getId()), String.valueOf(shop.getId())});
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                discounts.add(cursor.getSpecificDiscount().getDiscount());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return discounts;
    }

    public synchronized Multimap<Shop, Discount> searchRelationsShopDiscountsForExpression(String expression) {
        // The term is lowercased and wrapped in % so LIKE matches it anywhere in the title,
        // description or tag; "Milk" becomes "%milk%". SQLite's LIKE ignores case only for ASCII
        // letters, and any % or _ in the term act as wildcards.
        expression = "%" + expression.toLowerCase() + "%";
        Multimap<Shop, Discount> discountsInShop = ArrayListMultimap.create();
        long now = (new Date().getTime() + Calendar.getInstance().getTimeZone().getRawOffset()) / 1000;
        // Columns are qualified with "discounts." here, and the same pattern is bound three times,
        // once for each LIKE.
        SpecificDiscountCursorWrapper cursor = querySpecificDiscount(
                "discounts.flagman = ? and " +
                        "discounts.discount_end_time > ? and " +
                        "discounts.active = ? and " +
                        "(" +
                        "discounts.title like ? or " +
                        "discounts.description like ? or " +
                        "discounts.tag like ?" +
                        ")",
                new String[]{String.valueOf(1), String.valueOf(now), String.valueOf(1), expression, expression, expression});
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SpecificDiscount specificDiscount = cursor.getSpecificDiscount();
                discountsInShop.put(specificDiscount.getShop(), specificDiscount.getDiscount());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return discountsInShop;
    }

    public synchronized Multimap<Shop, Discount> fetchRelatedActiveFlagmanDiscountsForCategoryIds(int[] categoryIds) {
        Multimap<Shop, Discount> discountsInShop = ArrayListMultimap.create();
        long now = (new Date().getTime() + Calendar.getInstance().getTimeZone().getRawOffset()) / 1000;
        // Turns the ints into separate string arguments: {4, 12} prints as "[4, 12]", removing
        // brackets and whitespace gives "4,12", and split yields {"4", "12"}. The placeholders are
        // built from that length so each id gets its own bound slot.
        String[] whereArgs = Arrays.toString(categoryIds).replaceAll("\\[|\\]|\\s", "").split(",");
        // Binding order matters: the three fixed values for flagman, discount_end_time and active
        // come first, then the category ids for the in list.
        SpecificDiscountCursorWrapper cursor = querySpecificDiscount("flagman = ? and " +
                "discount_end_time > ? and " +
                "active = ? and " +
                "category_id in (" + DbUtils.makePlaceHolders(whereArgs.length) + ")",
                ArrayUtils.concat(new String[]{String.valueOf(1), String.valueOf(now), String.valueOf(1)}, whereArgs));
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                SpecificDiscount specificDiscount = cursor.getSpecificDiscount();
                discountsInShop.put(specificDiscount.getShop(), specificDiscount.getDiscount());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return discountsInShop;
    }

    /**
     * Unlike the other filtered reads this one does not require flagman = 1; it keeps active,
     * not-ended discounts of one shop whose id is among relatedDiscountIds.
     */
    public synchronized List<Discount> getRelatedDiscounts(int[] relatedDiscountIds, int shopId) {
        List<Discount> discounts = new ArrayList<>();
        long now = (new Date().getTime() + Calendar.getInstance().getTimeZone().getRawOffset()) / 1000;
        // Same int-array-to-arguments conversion as for the category ids, giving one argument per
        // id.
        String[] ids = Arrays.toString(relatedDiscountIds).replaceAll("\\[|\\]|\\s", "").split(",");
        SpecificDiscountCursorWrapper cursor = querySpecificDiscount(
                "discount_end_time > ? and " +
                        "active = ? and " +
                        "shop_id = ? and " +
                        "discount_id in (" + DbUtils.makePlaceHolders(ids.length) + ")",
                ArrayUtils.concat(new String[]{String.valueOf(now), String.valueOf(1), String.valueOf(shopId)}, ids));
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                discounts.add(cursor.getSpecificDiscount().getDiscount());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return discounts;
    }

    /**
     * Only link columns are written; the Shop and Discount objects contribute just their ids.
     */
    private static ContentValues getContentValues(SpecificDiscount specificDiscount) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("uuid", specificDiscount.getId().toString());
        contentValues.put("shop_id", specificDiscount.getShop().getId());
        contentValues.put("discount_id", specificDiscount.getDiscount().getId());
        return contentValues;
    }

    /**
     * No ordering is requested, so rows come back in whatever order SQLite yields for the join.
     */
    private SpecificDiscountCursorWrapper querySpecificDiscount(String whereClause, String[] whereArgs) {
        Cursor cursor = mDatabase.query(
                mTable,
                mColumns,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );
        return new SpecificDiscountCursorWrapper(cursor);
    }
}
