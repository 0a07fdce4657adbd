/*
 * Reads and writes the user's token, city and profile fields in the app's default shared
 * preferences, one key per field. Each value has a static setter and getter pair; setters use
 * apply(), so a getter called right after sees the new value while the disk write finishes later.
 * All methods are static synchronized and lock the class. Filter category ids are the one field
 * that needs conversion: they are kept as a comma-joined string and parsed back into an int array.
 */
package ru.briravik.db.storages;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import java.util.Arrays;

import ru.briravik.utils.ArrayUtils;

public class UserPreference {

    // general
    private static final String PREF_TOKEN = "token";
    /**
     * Changing any key string leaves values saved under the old name unread, and the getters then
     * return their defaults.
     */
    private static final String PREF_CITY  = "city_id";

    // about user
    private static final String PREF_NAME                    = "name";
    private static final String PREF_GENDER                  = "gender";
    private static final String PREF_EMAIL                   = "email";
    private static final String PREF_PHONE                   = "phone";
    private static final String PREF_BIRTH_DATE              = "birth_date";
    private static final String PREF_PROFESSION              = "profession";
    private static final String PREF_EDUCATION_ID            = "education_id";
    private static final String PREF_HAVING_CAR_ID           = "having_car_id";
    private static final String PREF_VISITING_RESTAURANT_ID  = "visiting_restaurant_id";
    private static final String PREF_TRAVELING_ID            = "traveling_id";
    private static final String PREF_HAVING_PROPERTY_ID      = "having_property_id";
    /**
     * Holds a plain string such as "3,7", not a string set; setFilterCategoryIds builds it.
     */
    private static final String PREF_FILTER_CATEGORY_IDS     = "filter_category_ids";

    public static synchronized void setToken(Context context, String token) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString(PREF_TOKEN, token).apply();
    }

    /**
     * Returns an empty string, not null, when no token has been saved.
     */
    public static synchronized String getToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_TOKEN, "");
    }

    public static synchronized void setCityId(Context context, int cityId) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt(PREF_CITY, cityId).apply();
    }

    /**
     * Returns 0 when no city has been saved.
     */
    public static synchronized int getCityId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(PREF_CITY, 0);
    }

    public static synchronized void setName(Context context, String name) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString(PREF_NAME, name).apply();
    }

    public static synchronized String getName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_NAME, "");
    }

    public static synchronized void setGender(Context context, String gender) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString(PREF_GENDER, gender).apply();
    }

    /**
     * Defaults to "U" rather than an empty string when no gender has been saved.
     */
    public static synchronized String getGender(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_GENDER, "U");
    }

    public static synchronized void setEmail(Context context, String email) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString(PREF_EMAIL, email).apply();
    }

    public static synchronized String getEmail(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_EMAIL, "");
    }

    public static synchronized void setPhone(Context context, String phone) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString(PREF_PHONE, phone).apply();
    }

    public static synchronized String getPhone(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_PHONE, "");
    }

    public static synchronized void setBirthDate(Context context, String birthDate) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString(PREF_BIRTH_DATE, birthDate).apply();
    }

    public static synchronized String getBirthDate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_BIRTH_DATE, "");
    }

    public static synchronized void setProfession(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString(PREF_PROFESSION, value).apply();
    }

    public static synchronized String getProfession(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_PROFESSION, "");
    }

    /**
     * This and the other id fields below are stored as ints and read back as 0 when never set.
     */
    public static synchronized void setEducationId(Context context, int id) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt(PREF_EDUCATION_ID, id).apply();
    }

    public static synchronized int getEducationId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(PREF_EDUCATION_ID, 0);
    }

    public static synchronized void setHavingCarId(Context context, int id) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt(PREF_HAVING_CAR_ID, id).apply();
    }

    public static synchronized int getHavingCarId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(PREF_HAVING_CAR_ID, 0);
    }

    public static synchronized void setVisitingRestaurantId(Context context, int id) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt(PREF_VISITING_RESTAURANT_ID, id).apply();
    }

    public static synchronized int getVisitingRestaurantId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(PREF_VISITING_RESTAURANT_ID, 0);
    }

    public static synchronized void setTravelingId(Context context, int id) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt(PREF_TRAVELING_ID, id).apply();
    }

    public static synchronized int getTravelingId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(PREF_TRAVELING_ID, 0);
    }

    public static synchronized void setHavingPropertyId(Context context, int id) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt(PREF_HAVING_PROPERTY_ID, id).apply();
    }

    public static synchronized int getHavingPropertyId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(PREF_HAVING_PROPERTY_ID, 0);
    }

    /**
     * {3, 7} is stored as "3,7": Arrays.toString gives "[3, 7]" and the regex strips brackets and
     * whitespace. An empty array is stored as an empty string, and null passes null to putString,
     * which removes the key.
     */
    public static synchronized void setFilterCategoryIds(Context context, int[] ids) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString(PREF_FILTER_CATEGORY_IDS,
                        ids != null ? Arrays.toString(ids).replaceAll("\\[|\\]|\\s", "") : null).apply();
    }

    @Nullable
    public static synchronized int[] getFilterCategoryIds(Context context) {
        String defValue = "";
        String ids = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_FILTER_CATEGORY_IDS, defValue);
        // A missing key yields the empty default, so a never-saved filter and an emptied one both
        // give an empty array.
        if (!ids.isEmpty()) {
            // "3,7" splits into {"3", "7"}; a single id such as "5" has no comma and is wrapped as
            // a one-element array. Either way ArrayUtils.convertStringArrayToIntArray does the
            // conversion to ints.
            if (ids.contains(",")) {
                return ArrayUtils.convertStringArrayToIntArray(ids.split(","));
            } else {
                return ArrayUtils.convertStringArrayToIntArray(new String[]{ids});
            }
        }
        return new int[]{};
    }
}
