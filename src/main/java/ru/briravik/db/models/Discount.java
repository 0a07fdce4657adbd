/*
 * Holds a discount's shop ids, texts, price, value, validity dates, related and increase id
 * arrays, and three client-side fields: the new flag and two last-hit timestamps. The full
 * constructor and the setters fill the fields. writeToParcel and the private Parcel constructor
 * share one fixed field order, so a field added to one must be added at the same position in the
 * other. Booleans travel as ints, 1 or 0, and Dates travel as epoch milliseconds.
 */
package ru.briravik.db.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Discount implements Parcelable {

    private int[] mShopIds;
    private int mId;
    private boolean mFlagman;
    private String mTitle, mClientTitle, mAnons, mBannerUrl, mTag;
    private int mCategoryId;
    private String mDescription;
    private double mPrice;
    private String mMeasurement;
    private double mDiscountValue;
    private Date mDiscountBeginTime, mDiscountEndTime;
    private boolean mActive;
    private int[] mRelatedDiscountIds, mIncreaseIds;
    /**
     * Starts true under both public constructors, so only setNew or a value read from a Parcel can
     * make it false.
     */
    private boolean mNew = true;

    /**
     * Both timestamps start at 0 and can be changed only through their setters or by reading a
     * Parcel.
     */
    private long mLastHitInBigRadius = 0;
    private long mLastHitInSmallRadius = 0;

    public Discount() {

    }

    /**
     * The arrays are stored by reference, so later changes to the caller's arrays show up here.
     * mNew is reset to true and both hit times to 0, so these three fields cannot be passed in.
     */
    public Discount(int[] shopIds, int id, boolean flagman, String title, String clientTitle, String anons, String bannerUrl, String tag,
                    int categoryId, String description, double price, String measurement, double discountValue, Date discountBeginTime,
                    Date discountEndTime, boolean active, int[] relatedDiscountIds, int[] increaseIds) {

        mShopIds = shopIds;
        mId = id;
        mFlagman = flagman;
        mTitle = title;
        mClientTitle = clientTitle;
        mAnons = anons;
        mBannerUrl = bannerUrl;
        mTag = tag;
        mCategoryId = categoryId;
        mDescription = description;
        mPrice = price;
        mMeasurement = measurement;
        mDiscountValue = discountValue;
        mDiscountBeginTime = discountBeginTime;
        mDiscountEndTime = discountEndTime;
        mActive = active;
        mRelatedDiscountIds = relatedDiscountIds;
        mIncreaseIds = increaseIds;
        mNew = true;
        mLastHitInBigRadius = 0;
        mLastHitInSmallRadius = 0;
    }

    /**
     * Returns the stored array itself, so changing it changes this discount.
     */
    public int[] getShopIds() {
        return mShopIds;
    }

    public int getId() {
        return mId;
    }

    public boolean isFlagman() {
        return mFlagman;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getClientTitle() {
        return mClientTitle;
    }

    public String getAnons() {
        return mAnons;
    }

    public String getBannerUrl() {
        return mBannerUrl;
    }

    public String getTag() {
        return mTag;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public String getDescription() {
        return mDescription;
    }

    public double getPrice() {
        return mPrice;
    }

    public String getMeasurement() {
        return mMeasurement;
    }

    public double getDiscountValue() {
        return mDiscountValue;
    }

    public Date getDiscountBeginTime() {
        return mDiscountBeginTime;
    }

    public Date getDiscountEndTime() {
        return mDiscountEndTime;
    }

    public boolean isActive() {
        return mActive;
    }

    public int[] getRelatedDiscountIds() {
        return mRelatedDiscountIds;
    }

    public int[] getIncreaseIds() {
        return mIncreaseIds;
    }

    public boolean isNew() {
        return mNew;
    }

    public long getLastHitInBigRadius() {
        return mLastHitInBigRadius;
    }

    public long getLastHitInSmallRadius() {
        return mLastHitInSmallRadius;
    }

    public void setShopIds(int[] shopIds) {
        mShopIds = shopIds;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setFlagman(boolean flagman) {
        mFlagman = flagman;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setClientTitle(String clientTitle) {
        mClientTitle = clientTitle;
    }

    public void setAnons(String anons) {
        mAnons = anons;
    }

    public void setBannerUrl(String bannerUrl) {
        mBannerUrl = bannerUrl;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setPrice(double price) {
        mPrice = price;
    }

    public void setMeasurement(String measurement) {
        mMeasurement = measurement;
    }

    public void setDiscountValue(double discountValue) {
        mDiscountValue = discountValue;
    }

    public void setDiscountBeginTime(Date discountBeginTime) {
        mDiscountBeginTime = discountBeginTime;
    }

    public void setDiscountEndTime(Date discountEndTime) {
        mDiscountEndTime = discountEndTime;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public void setRelatedDiscountIds(int[] relatedDiscountIds) {
        mRelatedDiscountIds = relatedDiscountIds;
    }

    public void setIncreaseIds(int[] increaseIds) {
        mIncreaseIds = increaseIds;
    }

    public void setNew(boolean anew) {
        mNew = anew;
    }

    public void setLastHitInBigRadius(long lastHitInBigRadius) {
        mLastHitInBigRadius = lastHitInBigRadius;
    }

    public void setLastHitInSmallRadius(long lastHitInSmallRadius) {
        mLastHitInSmallRadius = lastHitInSmallRadius;
    }

    // Parcel
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both dates must be set before parceling, because getTime is called on them directly.
     * writeIntArray and createIntArray accept a null array, so a null array field comes back as
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(mShopIds);
        dest.writeInt(mId);
        // For example, a flagman discount writes 1, and the reader turns any value other than 0
        // back into true.
        dest.writeInt(mFlagman ? 1 : 0);
        dest.writeString(mTitle);
        dest.writeString(mClientTitle);
        dest.writeString(mAnons);
        dest.writeString(mBannerUrl);
        dest.writeString(mTag);
        dest.writeInt(mCategoryId);
        dest.writeString(mDescription);
        dest.writeDouble(mPrice);
        dest.writeString(mMeasurement);
        dest.writeDouble(mDiscountValue);
        // A Date whose getTime is 1000 is written as 1000L and read back as new Date(1000).
        dest.writeLong(mDiscountBeginTime.getTime());
        dest.writeLong(mDiscountEndTime.getTime());
        dest.writeInt(mActive ? 1 : 0);
        dest.writeIntArray(mRelatedDiscountIds);
        dest.writeIntArray(mIncreaseIds);
        dest.writeInt(mNew ? 1 : 0);
        dest.writeLong(mLastHitInBigRadius);
        dest.writeLong(mLastHitInSmallRadius);
    }

    public static final Creator<Discount> CREATOR = new Creator<Discount>() {
        @Override
        public Discount createFromParcel(Parcel source) {
            return new Discount(source);
        }

        @Override
        public Discount[] newArray(int size) {
            return new Discount[size];
        }
    };

    /**
     * Mirrors writeToParcel step by step; if one read is dropped or moved, every later field gets
     * the wrong value.
     */
    private Discount(Parcel in) {
        mShopIds = in.createIntArray();
        mId = in.readInt();
        mFlagman = in.readInt() == 0 ? false : true;
        mTitle = in.readString();
        mClientTitle = in.readString();
        mAnons = in.readString();
        mBannerUrl = in.readString();
        mTag = in.readString();
        mCategoryId = in.readInt();
        mDescription = in.readString();
        mPrice = in.readDouble();
        mMeasurement = in.readString();
        mDiscountValue = in.readDouble();
        mDiscountBeginTime = new Date(in.readLong());
        mDiscountEndTime = new Date(in.readLong());
        mActive = in.readInt() == 0 ? false : true;
        mRelatedDiscountIds = in.createIntArray();
        mIncreaseIds = in.createIntArray();
        mNew = in.readInt() == 0 ? false : true;
        mLastHitInBigRadius = in.readLong();
        mLastHitInSmallRadius = in.readLong();
    }
}
