/*
 * Turns one dictionaries response into lists of model objects plus its update time. parse first
 * replaces every list with a new empty one and zeroes the time, then reads the keys in a fixed
 * order. The first missing or mistyped key, or a null json, ends parsing with the stack trace
 * printed, so lists read before the failure stay filled and the rest stay empty. The getters hand
 * out the lists this object holds, and until parse runs they return null.
 */
package ru.briravik.network.results;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.briravik.db.models.Category;
import ru.briravik.db.models.Education;
import ru.briravik.db.models.HavingCar;
import ru.briravik.db.models.HavingProperty;
import ru.briravik.db.models.Traveling;
import ru.briravik.db.models.VisitingRestaurant;

public class ResultDictionaries implements Result {
    private static final String TAG = ResultDictionaries.class.getCanonicalName();

    /**
     * Holds both category groups and category items. Groups come first, each with id 0 and its own
     * "id" string as group id, followed by items with their numeric id and their "group_id".
     */
    private List<Category> mCategories;
    private List<Education> mEducations;
    private List<HavingCar> mHavingCars;
    private List<VisitingRestaurant> mVisitingRestaurants;
    private List<Traveling> mTravelings;
    private List<HavingProperty> mHavingProperties;
    private long mLastUpdate;

    public ResultDictionaries() {
    }

    @Override
    public void parse(JSONObject json) {
        mCategories = new ArrayList<>();
        mEducations = new ArrayList<>();
        mHavingCars = new ArrayList<>();
        mVisitingRestaurants = new ArrayList<>();
        mTravelings = new ArrayList<>();
        mHavingProperties = new ArrayList<>();
        mLastUpdate = 0;
        try {
            // This is read before any array, so a response that lacks it, or a null json, leaves
            // every list empty and the time at 0.
            mLastUpdate = json.getLong("time_last_update");

            JSONArray catgroupsJsonArray = json.getJSONArray("category_groups");
            for (int i = 0; i < catgroupsJsonArray.length(); i++) {
                JSONObject catgroupJson = catgroupsJsonArray.getJSONObject(i);

                Category category = new Category();
                // Groups get id 0 here, and their "id" key goes into the group id field instead,
                // matching the field items fill from "group_id".
                category.setId(0);
                category.setTitle(catgroupJson.getString("title"));
                category.setGroupId(catgroupJson.getString("id"));

                mCategories.add(category);

            }

            JSONArray catitemsJsonArray = json.getJSONArray("category_items");
            for (int i = 0; i < catitemsJsonArray.length(); i++) {
                JSONObject catitemJson = catitemsJsonArray.getJSONObject(i);

                Category category = new Category();
                category.setId(catitemJson.getInt("id"));
                category.setTitle(catitemJson.getString("title"));
                category.setGroupId(catitemJson.getString("group_id"));

                mCategories.add(category);

            }

            // Each of the four remaining dictionaries has only an id and a title. They are read
            // one after another, so a failure in educations, for example, leaves cars,
            // restaurants, travelings and properties empty even if the response has them.
            JSONArray educationsJsonArray = json.getJSONArray("educations");
            for (int i = 0; i < educationsJsonArray.length(); i++) {
                JSONObject educationJson = educationsJsonArray.getJSONObject(i);

                Education education = new Education();
                education.setId(educationJson.getInt("id"));
                education.setTitle(educationJson.getString("title"));

                mEducations.add(education);
            }

            JSONArray havingCarsJsonArray = json.getJSONArray("having_cars");
            for (int i = 0; i < havingCarsJsonArray.length(); i++) {
                JSONObject havingCarJson = havingCarsJsonArray.getJSONObject(i);

                HavingCar havingCar = new HavingCar();
                havingCar.setId(havingCarJson.getInt("id"));
                havingCar.setTitle(havingCarJson.getString("title"));

                mHavingCars.add(havingCar);
            }

            JSONArray visitingRestaurantsJsonArray = json.getJSONArray("visiting_restaurants");
            for (int i = 0; i < visitingRestaurantsJsonArray.length(); i++) {
                JSONObject visitingRestaurantJson = visitingRestaurantsJsonArray.getJSONObject(i);

                VisitingRestaurant visitingRestaurant = new VisitingRestaurant();
                visitingRestaurant.setId(visitingRestaurantJson.getInt("id"));
                visitingRestaurant.setTitle(visitingRestaurantJson.getString("title"));

                mVisitingRestaurants.add(visitingRestaurant);
            }

            JSONArray travelingsJsonArray = json.getJSONArray("travelings");
            for (int i = 0; i < travelingsJsonArray.length(); i++) {
                JSONObject travelingJson = travelingsJsonArray.getJSONObject(i);

                Traveling traveling = new Traveling();
                traveling.setId(travelingJson.getInt("id"));
                traveling.setTitle(travelingJson.getString("title"));

                mTravelings.add(traveling);
            }

            JSONArray havingPropertiesJsonArray = json.getJSONArray("having_properties");
            for (int i = 0; i < havingPropertiesJsonArray.length(); i++) {
                JSONObject havingPropertyJson = havingPropertiesJsonArray.getJSONObject(i);

                HavingProperty havingProperty = new HavingProperty();
                havingProperty.setId(havingPropertyJson.getInt("id"));
                havingProperty.setTitle(havingPropertyJson.getString("title"));

                mHavingProperties.add(havingProperty);
            }

        } catch (JSONException e) {
            // Nothing records that parsing stopped early. Since the time is read first, a nonzero
            // getLastUpdate() does not mean that all lists were read.
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the same list that parse filled, not a copy, so changes a caller makes show through
     * later getter calls until the next parse replaces it.
     */
    public List<Category> getCategories() {
        return mCategories;
    }
    public List<Education> getEducations() {
        return mEducations;
    }
    public List<HavingCar> getHavingCars() {
        return mHavingCars;
    }
    public List<VisitingRestaurant> getVisitingRestaurants() {
        return mVisitingRestaurants;
    }
    public List<Traveling> getTravelings() {
        return mTravelings;
    }
    public List<HavingProperty> getHavingProperties() {
        return mHavingProperties;
    }
    public long getLastUpdate() {
        return mLastUpdate;
    }
}
