package ru.briravik.screens.notifications;

import android.content.Context;
import android.location.Location;
import android.support.v7.util.DiffUtil;

import java.util.List;

import ru.briravik.db.models.INotificationItem;
import ru.briravik.db.models.Shop;
import ru.briravik.db.models.StatNotificationItem;
import ru.briravik.db.storages.RangesPreference;
import ru.briravik.db.storages.ShopStorage;
import ru.briravik.utils.DistanceUtils;

/**
 * Feeds DiffUtil for one notification list. The two locations decide which distance-bearing rows
 * DiffUtil reports as changed.
 */
public class NotificationDiffUtilCallback extends DiffUtil.Callback {
    private static final String TAG = NotificationDiffUtilCallback.class.getCanonicalName();

    private Context mContext;
    private Location mLocation;
    private Location mLastLocation;
    private List<INotificationItem> mNotifications;

    public NotificationDiffUtilCallback(Context context, Location location, Location lastLocation, List<INotificationItem> notifications) {
        mContext = context;
        mLocation = location;
        mLastLocation = lastLocation;
        mNotifications = notifications;
    }

    /**
     * Both sizes come from the same list, so DiffUtil sees no insertions or removals by count
     * alone.
     */
    @Override
    public int getOldListSize() {
        return mNotifications.size();
    }

    @Override
    public int getNewListSize() {
        return mNotifications.size();
    }

    /**
     * Called for a row that is the same item. A stat row keeps its content only while its
     * formatted distance text is unchanged between the previous and the new location, so a changed
     * row is redrawn. System rows show no distance, so they always keep theirs.
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        INotificationItem notificationItem = mNotifications.get(oldItemPosition);
        switch (notificationItem.getType()) {
            case EnterDiscountRadius:
            case EnterCodeRadius:
            case GetCode:
                // Compares the formatted distance to the shop at the previous and the new location
                StatNotificationItem statNotificationItem = (StatNotificationItem) notificationItem;
                Shop shop = ShopStorage.get(mContext).getShop(statNotificationItem.getStat().getShopId());
                double speedLimitInKph = RangesPreference.getWalkSpeedLimit(mContext);
                // getSpeed() is in m/s and 3.6 converts it to km/h, e.g. 5 m/s is 18 km/h. Above
                // the walk speed limit the car code range is used.
                double codeRange = mLastLocation.getSpeed() * 3.6 > speedLimitInKph ? RangesPreference.getCarCodeRange(mContext) : RangesPreference.getWalkCodeRange(mContext);
                float results[] = new float[]{0f};
                Location.distanceBetween(mLastLocation.getLatitude(), mLastLocation.getLongitude(), shop.getLt(), shop.getLn(), results);
                String lastDistance = DistanceUtils.distanceStringFormat(results[0], codeRange);


                codeRange = mLocation.getSpeed() * 3.6 > speedLimitInKph ? RangesPreference.getCarCodeRange(mContext) : RangesPreference.getWalkCodeRange(mContext);
                results = new float[]{0f};
                Location.distanceBetween(mLocation.getLatitude(), mLocation.getLongitude(), shop.getLt(), shop.getLn(), results);
                String newDistance = DistanceUtils.distanceStringFormat(results[0], codeRange);
                return lastDistance.equals(newDistance);
            case ChangeCategories:
            case ChangeProfile:
            case Admin:
                return true;
        }
        return false;
    }

    /**
     * The list itself does not change, so a row is only ever the same item as itself.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldItemPosition == newItemPosition;
    }

}
