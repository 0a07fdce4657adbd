/*
 * Holds one city's id, title and centre coordinates, filled by setters (ResultCity sets them from
 * the server's list) and sent between components as a Parcelable. The id alone decides identity,
 * so VisibleFragment's equals check against the user's city ignores title and position.
 */
package ru.briravik.db.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A city (location) with its centre. Equality and hashCode use only the id.
 */
public class City implements Parcelable {

    private int mId;
    private String mTitle;
    private double mLn;
    private double mLt;

    public City() {
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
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

        City city = (City) o;

        // Two cities with id 4 but different titles or coordinates are equal.
        return mId == city.mId;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes.
        return mId;
    }

    @Override
    public String toString() {
        return "{ id:" + mId + ", title: " + mTitle + ", ln: " + mLn + ", lt: " + mLt + " }";
    }

    // Parcel
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, title, ln, lt. The Parcel constructor reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The title may be null; writeString and readString carry null through.
        dest.writeInt(mId);
        dest.writeString(mTitle);
        dest.writeDouble(mLn);
        dest.writeDouble(mLt);
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel source) {
            return new City(source);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    /**
     * Private, reached only through CREATOR; any field added to writeToParcel must be read here at
     * the same position.
     */
    private City(Parcel in) {
        mId = in.readInt();
        mTitle = in.readString();
        mLn = in.readDouble();
        mLt = in.readDouble();
    }
}
