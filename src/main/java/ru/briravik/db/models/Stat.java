/*
 * Stat records one user event about a discount in a shop: its type, time and distance, and for
 * code events the code id, increase id and whether the code came in time. It travels between
 * Android components as a Parcelable, so writeToParcel and the private Parcel constructor must
 * keep the same field order. Equality and hashing look only at the discount and shop ids, so two
 * events of different types or times for the same pair compare equal.
 */
package ru.briravik.db.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.UUID;

public class Stat implements Parcelable {

    /**
     * Identity of the event; a Parcel round trip keeps it by writing its string form and parsing
     * it back.
     */
    private UUID mId;
    private int mDiscountId;
    private int mShopId;
    private Date mTime;
    private float mDistance;
    private Type mType;
    private boolean mLots;

    //region fields for Get Codes
    private UUID mCodeId;
    private int mIncreaseId;
    private boolean mCodeInTime;
    //endregion

    public static final Parcelable.Creator<Stat> CREATOR = new Parcelable.Creator<Stat>() {
        public Stat createFromParcel(Parcel in) {
            return new Stat(in);
        }
        public Stat[] newArray(int size) {
            return new Stat[size];
        }
    };

    /**
     * Stamps a fresh random id and the current time; the UUID constructor leaves mTime null, so
     * setTime must be called before writeToParcel, which dereferences it.
     */
    public Stat() {
        this(UUID.randomUUID());
        this.mTime = new Date();
    }

    public Stat(UUID id) {
        mId = id;
    }

    public void setDiscountId(int discountId) {
        mDiscountId = discountId;
    }

    public void setShopId(int shopId) {
        mShopId = shopId;
    }

    public void setTime(Date time) {
        this.mTime = time;
    }

    public void setDistance(float distance) {
        mDistance = distance;
    }

    public void setType(Type type) {
        mType = type;
    }

    public void setLots(boolean lots) {
        mLots = lots;
    }

    public void setCodeId(UUID codeId) {
        mCodeId = codeId;
    }

    public void setIncreaseId(int increaseId) {
        mIncreaseId = increaseId;
    }

    public void setCodeInTime(boolean codeInTime) {
        mCodeInTime = codeInTime;
    }

    public UUID getId() {
        return mId;
    }

    public int getDiscountId() {
        return mDiscountId;
    }

    public int getShopId() {
        return mShopId;
    }

    public Date getTime() {
        return mTime;
    }

    public float getDistance() {
        return mDistance;
    }

    public Type getType() {
        return mType;
    }

    public boolean isLots() {
        return mLots;
    }

    public UUID getCodeId() {
        return mCodeId;
    }

    public int getIncreaseId() {
        return mIncreaseId;
    }

    public boolean codeInTime() {
        return mCodeInTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId.toString());
        dest.writeInt(mDiscountId);
        dest.writeInt(mShopId);
        dest.writeLong(mTime.getTime());
        dest.writeFloat(mDistance);
        dest.writeString(mType.toString());
        dest.writeInt(mLots ? 1 : 0);
        // A missing code id is written as a null string, and the reader turns that back into null
        // instead of passing it to UUID.fromString.
        dest.writeString(mCodeId != null ? mCodeId.toString() : null);
        dest.writeInt(this.mIncreaseId);
        dest.writeInt(this.mCodeInTime ? 1 : 0);
    }

    private Stat(Parcel in) {
        mId = UUID.fromString(in.readString());
        mDiscountId = in.readInt();
        mShopId = in.readInt();
        mTime = new Date(in.readLong());
        mDistance = in.readFloat();
        // Type.valueOf throws if the string is not one of the four constant names, so renaming a
        // constant breaks parcels written with the old name.
        mType = Type.valueOf(in.readString());
        mLots = in.readInt() != 0;
        String code = in.readString();
        mCodeId = code != null ? UUID.fromString(code) : null;
        mIncreaseId = in.readInt();
        mCodeInTime = in.readInt() != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Stat stat = (Stat) o;

        // Only the discount and shop ids decide equality; id, time, type and the code fields are
        // ignored.
        if (mDiscountId != stat.mDiscountId) return false;
        if (mShopId != stat.mShopId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals so equal stats hash alike; for example discount 5 and
        // shop 7 give 31*5+7 = 162.
        int result = mDiscountId;
        result = 31 * result + mShopId;
        return result;
    }

    public enum Type {
        ViewDiscount, EnterDiscountRadius, EnterCodeRadius, GetCode
    }

}
