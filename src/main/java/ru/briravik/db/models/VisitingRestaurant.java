/*
 * VisitingRestaurant is one picker choice holding an int id and a title, passed between components
 * as a Parcelable. User saves only its id in preferences and rebuilds the object from that id
 * through VisitingRestaurantStorage.
 */
package ru.briravik.db.models;

import android.os.Parcel;
import android.os.Parcelable;

public class VisitingRestaurant extends PickerElement {
    private int mId;
    private String mTitle;

    public static final Parcelable.Creator<VisitingRestaurant> CREATOR = new Parcelable.Creator<VisitingRestaurant>() {
        public VisitingRestaurant createFromParcel(Parcel in) {
            return new VisitingRestaurant(in);
        }
        public VisitingRestaurant[] newArray(int size) {
            return new VisitingRestaurant[size];
        }
    };

    /**
     * Leaves id 0 and title null, to be filled in through the setters.
     */
    public VisitingRestaurant() {
    }

    public VisitingRestaurant(int id, String title) {
        mId = id;
        mTitle = title;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mTitle);
    }

    private VisitingRestaurant(Parcel in) {
        mId = in.readInt();
        mTitle = in.readString();
    }

    @Override
    public String toString() {
        // For example id 3 and title "Weekly" give "{ id:3, title: Weekly }".
        return "{ id:"+mId+", title: "+mTitle+" }";
    }
}
