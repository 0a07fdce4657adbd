/*
 * Builds one list of notification items from three arrays in a response, plus its update time.
 * parse resets both fields, then reads "change_categories", "change_profile" and "admin" in that
 * order and appends without sorting, so items are grouped by type in that order. A missing key, a
 * bad entry or a null json stops parsing with the trace printed, keeping the items already added.
 */
package ru.briravik.network.results;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.briravik.db.models.INotificationItem;
import ru.briravik.db.models.NotificationItem;

public class ResultNotificationItems implements Result {
    private static final String TAG = ResultNotificationItems.class.getCanonicalName();

    private long mLastUpdate;
    private List<NotificationItem> mNotificationItems;

    public ResultNotificationItems() {
    }

    @Override
    public void parse(JSONObject json) {
        this.mLastUpdate = 0;
        this.mNotificationItems = new ArrayList<>();

        try {
            this.mLastUpdate = json.getLong("time_last_update");

            JSONArray changeCategoriesJsonArray = json.getJSONArray("change_categories");
            for (int i = 0; i < changeCategoriesJsonArray.length(); i++) {
                JSONObject changeCategoryJson = changeCategoriesJsonArray.getJSONObject(i);

                String text = changeCategoryJson.getString("text");

                long time = changeCategoryJson.getLong("time");
                // The time is in seconds, so it is scaled by 1000 and then shifted back by the
                // default zone's raw offset, which excludes daylight saving. With time 3600 and a
                // raw offset of +3 hours, 3,600,000 − 10,800,000 gives −7,200,000 ms.
                Date date = new Date(time*1000L - Calendar.getInstance().getTimeZone().getRawOffset());

                mNotificationItems.add(new NotificationItem(INotificationItem.Type.ChangeCategories, text, date));
            }

            JSONArray changeProfileJsonArray = json.getJSONArray("change_profile");
            for (int i = 0; i < changeProfileJsonArray.length(); i++) {
                JSONObject changeProfileJson = changeProfileJsonArray.getJSONObject(i);

                String text = changeProfileJson.getString("text");

                long time = changeProfileJson.getLong("time");
                Date date = new Date(time*1000L - Calendar.getInstance().getTimeZone().getRawOffset());

                mNotificationItems.add(new NotificationItem(INotificationItem.Type.ChangeProfile, text, date));
            }

            JSONArray adminJsonArray = json.getJSONArray("admin");
            for (int i = 0; i < adminJsonArray.length(); i++) {
                JSONObject adminJson = adminJsonArray.getJSONObject(i);

                String text = adminJson.getString("text");

                long time = adminJson.getLong("time");
                // Admin times are only scaled to milliseconds, with no zone shift, unlike the two
                // arrays above.
                Date date = new Date(time * 1000L);

                mNotificationItems.add(new NotificationItem(INotificationItem.Type.Admin, text, date));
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
     * Returns the held list itself, which is null until parse runs.
     */
    public List<NotificationItem> getNotificationItems() {
        return mNotificationItems;
    }

 }
