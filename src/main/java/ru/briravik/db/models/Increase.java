/*
 * Describes one tier of a discount: between fromSum and toSum, the given discountValue applies,
 * and discountId links the tier to its discount. It travels through a Parcel as discountId, id,
 * fromSum, toSum and discountValue, and the private constructor reads them in that order. equals
 * and hashCode use only discountId and id, so tiers can be matched by their keys even when their
 * values differ.
 */
package ru.briravik.db.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Increase implements Parcelable {

    private int mDiscountId, mId;
    private double mFromSum, mToSum, mDiscountValue;

    public Increase() {

    }

    public Increase(int discountId, int id, double fromSum, double toSum, double discountValue) {
        mDiscountId = discountId;
        mId = id;
        mFromSum = fromSum;
        mToSum = toSum;
        mDiscountValue = discountValue;
    }

    public int getDiscountId() {
        return mDiscountId;
    }

    public int getId() {
        return mId;
    }

    public double getFromSum() {
        return mFromSum;
    }

    public double getToSum() {
        return mToSum;
    }

    public double getDiscountValue() {
        return mDiscountValue;
    }

    public void setDiscountId(int discountId) {
        mDiscountId = discountId;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setFromSum(double fromSum) {
        mFromSum = fromSum;
    }

    public void setToSum(double toSum) {
        mToSum = toSum;
    }

    public void setDiscountValue(double discountValue) {
        mDiscountValue = discountValue;
    }

    // Parcel
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these five writes must stay identical to the reads in Increase(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mDiscountId);
        dest.writeInt(mId);
        dest.writeDouble(mFromSum);
        dest.writeDouble(mToSum);
        dest.writeDouble(mDiscountValue);
    }

    public static final Creator<Increase> CREATOR = new Creator<Increase>() {
        @Override
        public Increase createFromParcel(Parcel source) {
            return new Increase(source);
        }

        @Override
        public Increase[] newArray(int size) {
            return new Increase[size];
        }
    };

    private Increase(Parcel in) {
        mDiscountId = in.readInt();
        mId = in.readInt();
        mFromSum = in.readDouble();
        mToSum = in.readDouble();
        mDiscountValue = in.readDouble();
    }

    @Override
    public String toString() {
        return "Increase{" +
                "mDiscountId=" + mDiscountId +
                ", mId=" + mId +
                ", mFromSum=" + mFromSum +
                ", mToSum=" + mToSum +
                ", mDiscountValue=" + mDiscountValue +
                '}';
    }

    /**
     * The sums and the value are ignored, so (3, 7, 0, 100, 5) equals (3, 7, 100, 200, 10).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Increase increase = (Increase) o;

        if (mDiscountId != increase.mDiscountId) return false;
        return mId == increase.mId;

    }

    /**
     * Built from the same two fields as equals; for example, discountId 3 and id 7 give 31 * 3 + 7
     * = 100.
     */
    @Override
    public int hashCode() {
        int result = mDiscountId;
        result = 31 * result + mId;
        return result;
    }
}
