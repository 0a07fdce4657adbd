/*
 * Holds an education choice for a picker as an id and a title, and carries them through a Parcel.
 * writeToParcel writes the id and then the title, and CREATOR rebuilds an instance through the
 * private Parcel constructor.
 */
package ru.briravik.db.models;

import android.os.Parcel;

public class Education extends PickerElement {

    private int mId;
    private String mTitle;

    public Education() {
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String toString() {
        return "{ id:" + mId + ", title: " + mTitle + " }";
    }

    // Parcel
    @Override
    public int describeContents() {
        // Zero marks that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mTitle);
    }

    public static final Creator<Education> CREATOR = new Creator<Education>() {
        @Override
        public Education createFromParcel(Parcel source) {
            return new Education(source);
        }

        @Override
        public Education[] newArray(int size) {
            return new Education[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them, id then title; reading them in any
     * other order would mix up the values.
     */
    private Education(Parcel in) {
        mId = in.readInt();
        mTitle = in.readString();
    }
}
