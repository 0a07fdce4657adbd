/*
 * Holds a category's id, group id and title, and inherits a checked flag from Checkable and an
 * expanded flag from Expandable. Equality and hashing use only the id and the group id. It travels
 * through a Parcel as id, then group id, then title, and the private Parcel constructor must read
 * them back in that same order.
 */
package ru.briravik.db.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Category extends Checkable implements Parcelable {

    private int mId;
    private String mTitle;
    private String mGroupId;

    public Category() {
    }

    public Category(int id, String groupId, String title) {
        mId = id;
        mGroupId = groupId;
        mTitle = title;
    }

    public int getId() {
        return mId;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Title and the inherited checked and expanded flags are ignored, so (5, "a", "Food") equals
     * (5, "a", "Meals"), and two null group ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Category category = (Category) o;

        if (mId != category.mId) return false;
        return mGroupId != null ? mGroupId.equals(category.mGroupId) : category.mGroupId == null;

    }

    /**
     * Uses the same two fields as equals so that equal objects hash alike; for example, id 5 with
     * a null group id gives 5.
     */
    @Override
    public int hashCode() {
        int result = mId;
        result = 31 * result + (mGroupId != null ? mGroupId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "{ id:" + mId + ", groupId: " + mGroupId + ", title: " + mTitle + " }";
    }

    // Parcel
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The checked and expanded flags are not written, so a category rebuilt from a Parcel has both
     * set to false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mGroupId);
        dest.writeString(mTitle);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them; reading them in any other order
     * would put each value into the wrong field.
     */
    private Category(Parcel in) {
        mId = in.readInt();
        mGroupId = in.readString();
        mTitle = in.readString();
    }
}
