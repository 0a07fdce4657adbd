/*
 * Turns a stores response into Shop objects and keeps the raw JSON and its update time. parse
 * stores the json reference first, even when it is null, then reads "time_last_update" and each
 * store. A failure stops parsing with the trace printed and keeps the shops already added.
 */
package ru.briravik.network.results;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.briravik.db.models.Shop;

public class ResultShop implements Result {
    private static final String TAG = ResultShop.class.getCanonicalName();

    private JSONObject mJson;
    private long mLastUpdate;
    private List<Shop> mShops;

    public ResultShop() {
    }

    @Override
    public void parse(JSONObject json) {
        this.mJson = json;
        this.mLastUpdate = 0;
        this.mShops = new ArrayList<>();

        try {
            this.mLastUpdate = json.getLong("time_last_update");

            JSONArray storesJsonArray = json.getJSONArray("stores");
            for (int i = 0; i < storesJsonArray.length(); i++) {
                JSONObject storeJson = storesJsonArray.getJSONObject(i);

                Shop shop = new Shop();
                shop.setId(storeJson.getInt("id"));
                shop.setTitle(storeJson.getString("name"));
                shop.setAddress(storeJson.getString("address"));
                // The "geo" pair is read crosswise: index 1 goes to setLn and index 0 to setLt, so
                // [55.7, 37.6] gives Lt 55.7 and Ln 37.6.
                shop.setLn(storeJson.getJSONArray("geo").getDouble(1));
                shop.setLt(storeJson.getJSONArray("geo").getDouble(0));
                mShops.add(shop);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    public long getLastUpdate() {
        return mLastUpdate;
    }
    public List<Shop> getShops() {
        return mShops;
    }
    public JSONObject getJson() {
        return mJson;
    }
}
