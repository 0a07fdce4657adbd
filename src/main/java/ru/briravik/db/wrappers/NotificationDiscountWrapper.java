/*
 * Carries what is needed to post one discount notification, through a parcel and into
 * getNotification. Setters fill the ids, fallback texts, distance and radius flag, and
 * writeToParcel and the private parcel constructor move them in one fixed order. getNotification
 * looks up the shop and discount, builds the title and body, attaches a tap action only when both
 * are found, and returns the built notification.
 */
package ru.briravik.db.wrappers;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;

import ru.briravik.R;
import ru.briravik.db.models.Discount;
import ru.briravik.db.models.Shop;
import ru.briravik.db.storages.DiscountStorage;
import ru.briravik.db.storages.SettingsPreference;
import ru.briravik.db.storages.ShopStorage;
import ru.briravik.helpers.DiscountHelper;
import ru.briravik.screens.notifications.SaleActivity;

/**
 * Parcelable holder for a discount notification. getNotification reads the shop and discount by
 * id and falls back to the title, address and ticker carried here when either is gone from
 * storage. The distance only travels in the parcel.
 */
public class NotificationDiscountWrapper implements Parcelable {
    private int mShopId;
    private int mDiscountId;
    private String mTicker;
    private String mTitle;
    private String mAddress;
    private float mDistance;
    /**
     * Makes getNotification pick the code-offer text over the anons text; false until set.
     */
    private boolean mHitInSmallRadius = false;

    /**
     * Fields start at their defaults and are filled through the setters.
     */
    public NotificationDiscountWrapper() {
    }

    private NotificationDiscountWrapper(Parcel in) {
        // Reads in the exact order writeToParcel writes; the flag comes back from an int, where
        // any nonzero value is true.
        mShopId = in.readInt();
        mDiscountId = in.readInt();
        mTicker = in.readString();
        mTitle = in.readString();
        mAddress = in.readString();
        mDistance = in.readFloat();
        mHitInSmallRadius = in.readInt() != 0;
    }

    public void setShopId(int shopId) {
        mShopId = shopId;
    }

    public void setDiscountId(int discountId) {
        mDiscountId = discountId;
    }

    public void setTicker(String ticker) {
        mTicker = ticker;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setDistance(float distance) {
        mDistance = distance;
    }

    public void setHitInSmallRadius(boolean hitInSmallRadius) {
        mHitInSmallRadius = hitInSmallRadius;
    }

    public int getShopId() {
        return mShopId;
    }

    public int getDiscountId() {
        return mDiscountId;
    }

    public String getTicker() {
        return mTicker;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAddress() {
        return mAddress;
    }

    public float getDistance() {
        return mDistance;
    }

    public boolean isHitInSmallRadius() {
        return mHitInSmallRadius;
    }

    /**
     * The id doubles as the PendingIntent request code, so notifications with different ids get
     * separate tap actions instead of sharing one.
     */
    public Notification getNotification(Context context, int id) {
        Shop shop = ShopStorage.get(context).getShop(mShopId);
        Discount discount = DiscountStorage.get(context).getDiscount(mDiscountId);

        PendingIntent intent = null;

        // A tap action needs both objects, because SaleActivity receives a CardItem built from
        // them; otherwise the notification opens nothing when tapped.
        if (shop != null && discount != null) {
            // The CardItem carries no stat, and the last known location from settings is passed
            // along with it.
            Intent i = SaleActivity.newIntent(context, new CardItem(shop, discount, null), SettingsPreference.getLastKnownLocation(context));
            intent = PendingIntent.getActivity(context, id, i, 0);
        }

        Resources resources = context.getResources();

        // Inside the small radius, the text offers a code built from the discount value and title;
        // %% prints a literal percent sign. Otherwise the discount's anons text is shown. With
        // the discount gone from storage, the ticker carried here is shown instead.
        String desc = discount == null ? mTicker : mHitInSmallRadius ?
                String.format("Доступен код на скидку %s%% по акции \"%s\"", new DiscountHelper(discount.getDiscountValue()).toString(), discount.getTitle()) :
                discount.getAnons();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The ticker shows the app name; mTicker serves only as the fallback body text.
        builder.setTicker(resources.getString(R.string.app_name));
        // Each half falls back on its own: with the discount gone but the shop found, the title is
        // mTitle, then " / ", then the shop's address.
        builder.setContentTitle(String.format("%s / %s", discount != null ? discount.getClientTitle() : mTitle, shop != null ? shop.getAddress() : mAddress));
        builder.setContentText(desc);
        builder.setSmallIcon(R.drawable.ic_notification_drum);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));

        // Sound and vibration only during daytime hours
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours run from 0 to 23, so 9:00 through 21:59 get the default sound, vibration and
        // lights, and from 22:00 the notification is silent.
        if (hour >= 9 && hour < 22) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }

        // Public visibility shows the full content on the lock screen, and maximum priority asks
        // for the most prominent display.
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        builder.setPriority(Notification.PRIORITY_MAX);
        // Auto-cancel removes the notification once the user taps it.
        builder.setAutoCancel(true);

        if ((intent != null)) {
            builder.setContentIntent(intent);
        }

        return builder.build();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the parcel constructor; the boolean is written as 1 or 0 because it
        // is stored as an int.
        dest.writeInt(mShopId);
        dest.writeInt(mDiscountId);
        dest.writeString(mTicker);
        dest.writeString(mTitle);
        dest.writeString(mAddress);
        dest.writeFloat(mDistance);
        dest.writeInt(mHitInSmallRadius ? 1 : 0);
    }

    /**
     * The Parcelable framework finds this field by name to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<NotificationDiscountWrapper> CREATOR = new Parcelable.Creator<NotificationDiscountWrapper>() {

        @Override
        public NotificationDiscountWrapper createFromParcel(Parcel source) {
            return new NotificationDiscountWrapper(source);
        }

        @Override
        public NotificationDiscountWrapper[] newArray(int size) {
            return new NotificationDiscountWrapper[size];
        }
    };
}
