/*
 * Picker element that pairs an id and a title with a Gender. It travels through a Parcel as id,
 * title and the gender's name, and the private constructor reads them back in that order. Because
 * U prints as an empty string, writeToParcel writes "U" explicitly so that Gender.valueOf can
 * restore it.
 */
package ru.briravik.db.models;

import android.os.Parcel;

import com.google.common.base.Strings;

public class GenderModel extends PickerElement {

    private int mId;
    private String mTitle;
    private Gender mGender;

    public GenderModel(int id, String title, Gender gender) {
        mId = id;
        mTitle = title;
        mGender = gender;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public Gender getGender() {
        return mGender;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setGender(Gender gender) {
        mGender = gender;
    }

    // Parcel
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mTitle);
        // U.toString() returns "", and Gender.valueOf("") would throw when read back, so an empty
        // string is written as "U"; M and F write their own names. mGender must be non-null here.
        String gender = Strings.isNullOrEmpty(mGender.toString()) ? "U" : mGender.toString();
        dest.writeString(gender);
    }

    public static final Creator<GenderModel> CREATOR = new Creator<GenderModel>() {
        @Override
        public GenderModel createFromParcel(Parcel source) {
            return new GenderModel(source);
        }

        @Override
        public GenderModel[] newArray(int size) {
            return new GenderModel[size];
        }
    };

    private GenderModel(Parcel in) {
        mId = in.readInt();
        mTitle = in.readString();
        // valueOf accepts exactly "M", "F" or "U", and any other string throws
        // IllegalArgumentException.
        mGender = Gender.valueOf(in.readString());
    }
}
