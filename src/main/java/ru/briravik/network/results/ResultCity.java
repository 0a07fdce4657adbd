package ru.briravik.network.results;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.briravik.db.models.City;

public class ResultCity implements Result {
    private static final String TAG = ResultCity.class.getCanonicalName();

    private long mLastUpdate;
    private List<City> mCities = new ArrayList<>();

    public ResultCity() {
    }

    /**
     * A missing "time_last_update" or "locations" leaves the time at 0 and the list empty. A bad
     * location stops the loop but keeps the locations before it.
     */
    @Override
    public void parse(JSONObject json) {
        this.mLastUpdate = 0;
        this.mCities = new ArrayList<>();

        try {
            this.mLastUpdate = json.getLong("time_last_update");

            JSONArray locationsJsonArray = json.getJSONArray("locations");
            for (int i = 0; i < locationsJsonArray.length(); i++) {
                JSONObject locationJson = locationsJsonArray.getJSONObject(i);

                City city = new City();
                city.setId(locationJson.getInt("id"));
                city.setTitle(locationJson.getString("title"));
                // "geo" is [lat, lon], as for the stores.
                city.setLn(locationJson.getJSONArray("geo").getDouble(1));
                city.setLt(locationJson.getJSONArray("geo").getDouble(0));
                mCities.add(city);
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

    /**
     * Never null: empty before parse and when parsing fails at once.
     */
    public List<City> getCities() {
        return mCities;
    }
}
