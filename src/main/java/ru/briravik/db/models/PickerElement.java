/*
 * Abstract base for parcelable picker options; each subclass must supply an int id and a display
 * title.
 */
package ru.briravik.db.models;

import android.os.Parcelable;

public abstract class PickerElement implements Parcelable {

    public abstract int getId();

    public abstract String getTitle();
}
