/*
 * Turns a discount sync response into discounts, a flat list of their increases, the ids of
 * deleted discounts and five update times. parse resets all fields, reads the optional deleted
 * ids, then each discount in order, and reads the five times last. Any JSON or null failure stops
 * parsing with the stack trace printed, keeping what was read so far. Because the times come last,
 * any failure among the discounts leaves all five at 0.
 */
package ru.briravik.network.results;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.briravik.db.models.Discount;
import ru.briravik.db.models.Increase;

public class ResultDiscount implements Result {
    private static final String TAG = ResultDiscount.class.getCanonicalName();

    /**
     * Empty, not null, after parse when the response has no "deleted_discount_ids" key.
     */
    private int[] mDeletedDiscountIds;
    private List<Discount> mDiscounts;
    /**
     * One entry per increase across all discounts, each tagged with the id of the discount that
     * owns it.
     */
    private List<Increase> mIncreases;
    private long mLastUpdate;
    private long mDictionariesLastUpdate;
    private long mSettingsLastUpdate;
    private long mLocationsLastUpdate;
    private long mStoresLastUpdate;

    public ResultDiscount() {
    }

    @Override
    public void parse(JSONObject json) {
        this.mDeletedDiscountIds = new int[0];
        this.mDiscounts = new ArrayList<>();
        this.mIncreases = new ArrayList<>();
        this.mLastUpdate = 0;
        this.mDictionariesLastUpdate = 0;
        this.mSettingsLastUpdate = 0;
        this.mLocationsLastUpdate = 0;
        this.mStoresLastUpdate = 0;
        try {
            // This key is optional, unlike every other key read here, so its absence is not an
            // error.
            if (json.has("deleted_discount_ids")) {
                JSONArray deletedDiscountIdsJsonArray = json.getJSONArray("deleted_discount_ids");
                this.mDeletedDiscountIds = new int[deletedDiscountIdsJsonArray.length()];

                for (int i = 0; i < deletedDiscountIdsJsonArray.length(); i++) {
                    this.mDeletedDiscountIds[i] = deletedDiscountIdsJsonArray.getInt(i);
                }
            } else {
                this.mDeletedDiscountIds = new int[0];
            }

            JSONArray dicountsJsonArray = json.getJSONArray("discounts");
            for (int i = 0; i < dicountsJsonArray.length(); i++) {
                JSONObject dicountJson = dicountsJsonArray.getJSONObject(i);

                // Store ids are copied into a plain int array sized from the JSON array, so an
                // empty "store_ids" gives a zero-length array.
                JSONArray storeIdsJsonArray = dicountJson.getJSONArray("store_ids");
                int[] storeIds = new int[storeIdsJsonArray.length()];
                for (int j = 0; j < storeIdsJsonArray.length(); j++) {
                    storeIds[j] = storeIdsJsonArray.getInt(j);
                }

                int id = dicountJson.getInt("id");
                boolean flagman = dicountJson.getBoolean("flagman");
                String anons = dicountJson.getString("anons");
                String title = dicountJson.getString("title");
                String clientTitle = dicountJson.getString("client_title");
                String banner = dicountJson.getString("banner");
                String tag = dicountJson.getString("tag");
                int categoryId = dicountJson.getInt("category_id");
                String description = dicountJson.getString("description");
                double price = dicountJson.getDouble("price");
                String measurement = dicountJson.getString("measurement");
                double discount = dicountJson.getDouble("discount");
                // The begin and end values go straight into new Date(long), which takes
                // milliseconds since the epoch, with no scaling.
                long discountBegin = dicountJson.getLong("discount_begin");
                long discountEnd = dicountJson.getLong("discount_end");
                boolean active = dicountJson.getBoolean("active");

                JSONArray relatedDiscountIdsJsonArray = dicountJson.getJSONArray("related_discount_ids");
                int[] relatedDiscountIds = new int[relatedDiscountIdsJsonArray.length()];
                for (int j = 0; j < relatedDiscountIdsJsonArray.length(); j++) {
                    relatedDiscountIds[j] = relatedDiscountIdsJsonArray.getInt(j);
                }

                JSONArray increasesJsonArray = dicountJson.getJSONArray("increases");
                // Each increase is recorded twice: its id goes in this array for the Discount, and
                // a full Increase, built with the parent discount id first, goes in mIncreases.
                int[] increaseIds = new int[increasesJsonArray.length()];
                for (int j = 0; j < increasesJsonArray.length(); j++) {
                    JSONObject increaseJson = increasesJsonArray.getJSONObject(j);

                    int idi = increaseJson.getInt("id");
                    double fromi = increaseJson.getDouble("from");
                    double toi = increaseJson.getDouble("to");
                    double discounti = increaseJson.getDouble("discount");

                    increaseIds[j] = idi;
                    mIncreases.add(new Increase(id, idi, fromi, toi, discounti));
                }

                // Argument order differs from the read order above (title and client title come
                // before anons here), so when adding fields, match the Discount constructor, not
                // the order of the local variables.
                Discount discountObj = new Discount(storeIds, id, flagman, title, clientTitle, anons, banner, tag, categoryId, description, price, measurement, discount, new Date(discountBegin), new Date(discountEnd), active, relatedDiscountIds, increaseIds);

                mDiscounts.add(discountObj);
            }

            // All five times are required. If, say, "time_last_update_locations" is missing, the
            // first three are kept, and the locations and stores times stay at 0.
            this.mLastUpdate = json.getLong("time_last_update");
            this.mDictionariesLastUpdate = json.getLong("time_last_update_dictionaries");
            this.mSettingsLastUpdate = json.getLong("time_last_update_settings");
            this.mLocationsLastUpdate = json.getLong("time_last_update_locations");
            this.mStoresLastUpdate = json.getLong("time_last_update_stores");


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the held array, and the getters below return the held lists, not copies.
     */
    public int[] getDeletedDiscountIds() {
        return mDeletedDiscountIds;
    }
    public List<Discount> getDiscounts() {
        return mDiscounts;
    }
    public List<Increase> getIncreases() {
        return mIncreases;
    }
    public long getLastUpdate() {
        return mLastUpdate;
    }
    public long getDictionariesLastUpdate() {
        return mDictionariesLastUpdate;
    }
    public long getSettingsLastUpdate() {
        return mSettingsLastUpdate;
    }
    public long getLocationsLastUpdate() {
        return mLocationsLastUpdate;
    }
    public long getStoresLastUpdate() {
        return mStoresLastUpdate;
    }
}
