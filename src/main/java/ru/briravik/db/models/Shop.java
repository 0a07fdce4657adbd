/*
 * Holds one shop's id, title, address and coordinates, set field by field after the no-argument
 * constructor and passed between components as a Parcelable. Identity rests on the id alone, so a
 * shop read again with a changed address still equals the old one and has the same hashCode.
 */
package ru.briravik.db.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shop (store) with its address and position. Equality and hashCode use only the id.
 */
public class Shop implements Parcelable {

    /**
     * Stays 0 until setId runs.
     */
    private int mId;
    private String mTitle;
    private String mAddress;
    private double mLn;
    private double mLt;

    public Shop() {
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAddress() {
        return mAddress;
    }

    /**
     * Longitude.
     */
    public double getLn() {
        return mLn;
    }

    /**
     * Latitude.
     */
    public double getLt() {
        return mLt;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setLn(double ln) {
        mLn = ln;
    }

    public void setLt(double lt) {
        mLt = lt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Shop shop = (Shop) o;

        // For example, shops with id 12 at two different coordinates compare equal.
        return mId == shop.mId;
    }

    @Override
    public int hashCode() {
        // Uses the id itself as the hash, consistent with equals.
        return mId;
    }

    @Override
    public String toString() {
        return "{ id:" + mId + ", title: " + mTitle + ", address: " + mAddress + ", ln: " + mLn
                + ", lt: " + mLt + " }";
    }

    // Parcel
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, title, address, ln, lt. The Parcel constructor reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mTitle);
        // The address comes between the title and the coordinates. The reading constructor must
        // keep this order, or the doubles would be read from string data.
        dest.writeString(mAddress);
        dest.writeDouble(mLn);
        dest.writeDouble(mLt);
    }

    public static final Creator<Shop> CREATOR = new Creator<Shop>() {
        @Override
        public Shop createFromParcel(Parcel source) {
            return new Shop(source);
        }

        @Override
        public Shop[] newArray(int size) {
            return new Shop[size];
        }
    };

    /**
     * Private, so a Parcel is read only through CREATOR.
     */
    private Shop(Parcel in) {
        mId = in.readInt();
        mTitle = in.readString();
        mAddress = in.readString();
        mLn = in.readDouble();
        mLt = in.readDouble();
    }
}
