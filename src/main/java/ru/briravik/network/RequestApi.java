/*
 * Builds one Request per server call from the current user, stored preferences and the caller's
 * arguments, without sending it, and types each Request by the result class it parses into. Every
 * factory reads the shared static mContext, and only initialize sets it, so initialize must run
 * before any factory is called. User.get is called again inside each factory, so a body reflects
 * the user's state when the request is built, not when it is sent. The three pushStats methods and
 * increaseDiscount pass null for both the result object and the callback; every other factory
 * passes a fresh result instance and the caller's callback.
 */
package ru.briravik.network;

import android.content.Context;
import android.location.Location;
import android.provider.Settings;
import android.support.annotation.Nullable;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.briravik.db.models.Stat;
import ru.briravik.db.models.User;
import ru.briravik.db.storages.DiscountStorage;
import ru.briravik.db.storages.SettingsPreference;
import ru.briravik.db.utils.CategoryUtils;
import ru.briravik.db.utils.UserUtils;
import ru.briravik.network.results.ResultCity;
import ru.briravik.network.results.ResultCode;
import ru.briravik.network.results.ResultDictionaries;
import ru.briravik.network.results.ResultDiscount;
import ru.briravik.network.results.ResultEmpty;
import ru.briravik.network.results.ResultFeedback;
import ru.briravik.network.results.ResultInfoAbout;
import ru.briravik.network.results.ResultLicenseAgreement;
import ru.briravik.network.results.ResultNotificationItems;
import ru.briravik.network.results.ResultRanges;
import ru.briravik.network.results.ResultShop;
import ru.briravik.network.results.ResultToken;

/**
 * Static factory for API requests. Each method builds a JSON body carrying the user's "_token",
 * points the request at Api.endpoint() and returns it without sending. The caller starts it. A
 * JSONException inside a try block drops that field and every later one, but the request is still
 * returned.
 */
public class RequestApi {
    private static final String TAG = RequestApi.class.getName();

    /**
     * Set only by initialize and read by every factory. It holds the application context rather
     * than the caller's, so this static reference does not keep an Activity alive.
     */
    private static Context mContext;

    /**
     * Must run once before any factory. A second call replaces the stored context, and requests
     * built after that use the new one.
     */
    public static void initialize(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Token-only body. getDictionaries, getRanges, getInfoAbout and getLicenseAgreement follow the
     * same shape and differ only in endpoint and result type.
     */
    public static Request getCities(Request.ResultCallback<ResultCity> resultCallback) {
        Request<ResultCity> request = new Request<>(mContext, new ResultCity(), resultCallback);

        User user = User.get(mContext);
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("_token", user.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setUrlSpec(Api.endpoint() + Api.Method.LOCATIONS);
        request.setJsonParams(jsonBody);

        return request;
    }

    public static Request getDictionaries(Request.ResultCallback<ResultDictionaries> resultCallback) {
        Request<ResultDictionaries> request = new Request<>(mContext, new ResultDictionaries(), resultCallback);

        User user = User.get(mContext);
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("_token", user.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setUrlSpec(Api.endpoint() + Api.Method.DICTIONARIES);
        request.setJsonParams(jsonBody);

        return request;
    }

    /**
     * Sends the whole stored profile to the TOKEN endpoint, so fields edited locally reach the
     * server only when this request is built again.
     */
    public static Request getToken(Request.ResultCallback<ResultToken> resultCallback) {
        Request<ResultToken> request = new Request<>(mContext, new ResultToken(), resultCallback);

        User user = User.get(mContext);
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("_token", user.getToken());
            // Reads the id from the user's selected city.
            jsonBody.put("location_id", user.getCity().getId());
            jsonBody.put("photo", "");
            jsonBody.put("name", user.getName());
            jsonBody.put("gender", user.getGender().toString());
            jsonBody.put("email", user.getEmail());
            // Phone and birth date pass through UserUtils formatting instead of being sent as
            // stored.
            jsonBody.put("phone", UserUtils.formatPhone(user.getPhone()));
            jsonBody.put("birth_date", UserUtils.formatBirthDate(user.getBirthDate()));
            jsonBody.put("profession", user.getProfession());
            // Unanswered optional profile questions are sent as id 0, so each of the five *_id
            // keys is always present as a number rather than omitted.
            jsonBody.put("education_id", user.getEducation() != null ? user.getEducation().getId() : 0);
            jsonBody.put("having_car_id", user.getHavingCar() != null ? user.getHavingCar().getId() : 0);
            jsonBody.put("visiting_restaurant_id", user.getVisitingRestaurant() != null ? user.getVisitingRestaurant().getId() : 0);
            jsonBody.put("traveling_id", user.getTraveling() != null ? user.getTraveling().getId() : 0);
            jsonBody.put("having_property_id", user.getHavingProperty() != null ? user.getHavingProperty().getId() : 0);
            // First reduces the category objects to their ids, then wraps those ids in a JSON
            // array.
            jsonBody.put("filter_category_ids", CategoryUtils.getFilterCategoryIdsJsonArray(CategoryUtils.getFilterCategoryIds(user.getFilterCategories())));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setUrlSpec(Api.endpoint() + Api.Method.TOKEN);
        request.setJsonParams(jsonBody);

        return request;
    }

    /**
     * Stores are requested for the user's current city only, through location_id.
     */
    public static Request getShops(Request.ResultCallback<ResultShop> resultCallback) {
        Request<ResultShop> request = new Request<>(mContext, new ResultShop(), resultCallback);

        User user = User.get(mContext);
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("_token", user.getToken());
            jsonBody.put("location_id", user.getCity().getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setUrlSpec(Api.endpoint() + Api.Method.STORES);
        request.setJsonParams(jsonBody);

        return request;
    }

    public static Request getRanges(Request.ResultCallback<ResultRanges> resultCallback) {
        Request<ResultRanges> request = new Request<>(mContext, new ResultRanges(), resultCallback);

        User user = User.get(mContext);
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("_token", user.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setUrlSpec(Api.endpoint() + Api.Method.RANGES);
        request.setJsonParams(jsonBody);

        return request;
    }

    public static Request getDiscounts(Request.ResultCallback<ResultDiscount> resultCallback) {
        Request<ResultDiscount> request = new Request<>(mContext, new ResultDiscount(), resultCallback);

        User user = User.get(mContext);
        // This may be null when no location has been stored yet.
        Location mLastKnownLocation = SettingsPreference.getLastKnownLocation(mContext);

        // Age of the stored fix in seconds. It stays 0 when there is no fix, because the null
        // dereference below is caught and the assignment never happens.
        long timeFromLastLocation = 0;
        try {
            // Both times are in milliseconds and the division truncates: now minus fix time =
            // 299999 ms gives 299 s.
            timeFromLastLocation = (new Date().getTime() - mLastKnownLocation.getTime()) / 1000;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("_token", user.getToken());
            jsonBody.put("location_id", user.getCity().getId());
            // Sends the last discount update time held by DiscountStorage.
            jsonBody.put("time_last_update", DiscountStorage.getLastUpdate(mContext));

            JSONArray geoJson = new JSONArray();

            // Coordinates are sent only for a fix younger than 420 s (7 minutes). A fix 300 s old
            // gives [latitude, longitude], while one 500 s old leaves geo empty. The null check
            // matters because a missing fix leaves the age at 0, which would otherwise pass.
            if (mLastKnownLocation != null && 7 * 60 > timeFromLastLocation) {
                geoJson.put(mLastKnownLocation.getLatitude());
                geoJson.put(mLastKnownLocation.getLongitude());
            }

            // The geo key is always present, either as an empty array or as latitude followed by
            // longitude.
            jsonBody.put("geo", geoJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setUrlSpec(Api.endpoint() + Api.Method.DISCOUNTS);
        request.setJsonParams(jsonBody);

        return request;
    }

    /**
     * The callback is annotated Nullable, so callers may register the push token without waiting
     * for an answer.
     */
    public static Request registerPush(@Nullable Request.ResultCallback<ResultEmpty> resultCallback) {
        Request<ResultEmpty> request = new Request<>(mContext, new ResultEmpty(), resultCallback);

        User user = User.get(mContext);
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("_token", user.getToken());
            // ANDROID_ID identifies the device, device_token is the push token saved in
            // SettingsPreference, and service is fixed to FCM.
            jsonBody.put("device", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
            jsonBody.put("device_token", SettingsPreference.getPushToken(mContext));
            jsonBody.put("service", "FCM");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setUrlSpec(Api.endpoint() + Api.Method.REGISTER_PUSH);
        request.setJsonParams(jsonBody);

        return request;
    }

    /**
     * Sends the stored notification timestamp along with the token, and points the request at the
     * STORIES endpoint.
     */
    public static Request getNotificationsHistory(Request.ResultCallback<ResultNotificationItems> resultCallback) {
        Request<ResultNotificationItems> request = new Request<>(mContext, new ResultNotificationItems(), resultCallback);
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("_token", User.get(mContext).getToken());
            jsonBody.put("time_last_update", SettingsPreference.getNotificationsLastUpdate(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setUrlSpec(Api.endpoint() + Api.Method.STORIES);
        request.setJsonParams(jsonBody);

        return request;
    }

    public static Request getInfoAbout(Request.ResultCallback<ResultInfoAbout> resultCallback) {
        Request<ResultInfoAbout> request = new Request<>(mContext, new ResultInfoAbout(), resultCallback);
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("_token", User.get(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setUrlSpec(Api.endpoint() + Api.Method.INFO_ABOUT);
        request.setJsonParams(jsonBody);

        return request;
    }

    public static Request getLicenseAgreement(Request.ResultCallback<ResultLicenseAgreement> resultCallback) {
        Request<ResultLicenseAgreement> request = new Request<>(mContext, new ResultLicenseAgreement(), resultCallback);
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("_token", User.get(mContext).getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setUrlSpec(Api.endpoint() + Api.Method.INFO_AGREEMENT);
        request.setJsonParams(jsonBody);

        return request;
    }

    /**
     * The argument order differs from the body keys: text is sent as "message" and userName as
     * "user_name".
     */
    public static Request sendFeedback(String text, String userName, String email, Request.ResultCallback<ResultFeedback> resultCallback) {
        Request<ResultFeedback> request = new Request<>(mContext, new ResultFeedback(), resultCallback);
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("_token", User.get(mContext).getToken());
            jsonBody.put("user_name", userName);
            jsonBody.put("message", text);
            jsonBody.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setUrlSpec(Api.endpoint() + Api.Method.FEEDBACK);
        request.setJsonParams(jsonBody);

        return request;
    }

    /**
     * The shop id is sent under the key "store_id", next to the discount id.
     */
    public static Request getCode(int discountId, int shopId, Request.ResultCallback<ResultCode> resultCallback) {
        Request<ResultCode> request = new Request<>(mContext, new ResultCode(), resultCallback);
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("_token", User.get(mContext).getToken());
            jsonBody.put("discount_id", discountId);
            jsonBody.put("store_id", shopId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setUrlSpec(Api.endpoint() + Api.Method.DISCOUNT_CODE);
        request.setJsonParams(jsonBody);

        return request;
    }

    /**
     * Batches every given stat into one request under "discounts", so the caller decides how many
     * go out at once.
     */
    public static Request pushStatsViewDiscount(List<Stat> stats) {
        // No result object and no callback are given, so nothing parsed comes back to the caller.
        Request<ResultEmpty> request = new Request<>(mContext, null, null);

        User user = User.get(mContext);

        JSONObject jsonBody;
        JSONArray discountsJson = new JSONArray();
        // Each stat has its own try block, so a stat whose fields fail to serialize is left out
        // while the others are still sent. An empty list yields an empty "discounts" array.
        for (Stat stat : stats) {
            try {
                jsonBody = new JSONObject();
                jsonBody.put("id", stat.getDiscountId());
                jsonBody.put("store_id", stat.getShopId());
                // Converts milliseconds to whole seconds by truncating division, for example 12999
                // ms becomes 12.
                jsonBody.put("time", stat.getTime().getTime() / 1000);

                discountsJson.put(jsonBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The same variable now holds the outer body. The per-stat objects are already stored in
        // discountsJson.
        jsonBody = new JSONObject();
        try {
            jsonBody.put("_token", user.getToken());
            jsonBody.put("discounts", discountsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setUrlSpec(Api.endpoint() + Api.Method.STAT_VIEW_DISCOUNT);
        request.setJsonParams(jsonBody);

        return request;
    }

    /**
     * Same batching as pushStatsViewDiscount, but each entry also carries the stat's distance.
     */
    public static Request pushStatsEnterDiscount(List<Stat> stats) {
        Request<ResultEmpty> request = new Request<>(mContext, null, null);

        User user = User.get(mContext);

        JSONObject jsonBody;
        JSONArray discountsJson = new JSONArray();
        for (Stat stat : stats) {
            try {
                jsonBody = new JSONObject();
                jsonBody.put("id", stat.getDiscountId());
                jsonBody.put("store_id", stat.getShopId());
                jsonBody.put("time", stat.getTime().getTime() / 1000);
                // Distance is the only field that sets entry events apart from view events.
                jsonBody.put("distance", stat.getDistance());

                discountsJson.put(jsonBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        jsonBody = new JSONObject();
        try {
            jsonBody.put("_token", user.getToken());
            jsonBody.put("discounts", discountsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setUrlSpec(Api.endpoint() + Api.Method.STAT_ENTER_DISCOUNT);
        request.setJsonParams(jsonBody);

        return request;
    }

    /**
     * Builds exactly the same body as pushStatsEnterDiscount and differs only in the
     * STAT_ENTER_CODE endpoint.
     */
    public static Request pushStatsEnterCode(List<Stat> stats) {
        Request<ResultEmpty> request = new Request<>(mContext, null, null);

        User user = User.get(mContext);

        JSONObject jsonBody;
        JSONArray discountsJson = new JSONArray();
        // Same per-stat skipping as above: only stats that serialize fully are added to the array.
        for (Stat stat : stats) {
            try {
                jsonBody = new JSONObject();
                jsonBody.put("id", stat.getDiscountId());
                jsonBody.put("store_id", stat.getShopId());
                jsonBody.put("time", stat.getTime().getTime() / 1000);
                jsonBody.put("distance", stat.getDistance());

                discountsJson.put(jsonBody);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        jsonBody = new JSONObject();
        try {
            jsonBody.put("_token", user.getToken());
            jsonBody.put("discounts", discountsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setUrlSpec(Api.endpoint() + Api.Method.STAT_ENTER_CODE);
        request.setJsonParams(jsonBody);

        return request;
    }

    /**
     * Sends the discount, the store and the chosen increase id, with no result object and no
     * callback, so the caller gets no answer back.
     */
    public static Request increaseDiscount(int discountId, int shopId, int increaseId) {
        Request<ResultEmpty> request = new Request<>(mContext, null, null);

        User user = User.get(mContext);

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("_token", user.getToken());
            jsonBody.put("discount_id", discountId);
            jsonBody.put("store_id", shopId);
            // Passes increaseId through unchanged, without checking it against any range.
            jsonBody.put("increase_id", increaseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setUrlSpec(Api.endpoint() + Api.Method.INCREASE);
        request.setJsonParams(jsonBody);

        return request;
    }
}
