/*
 * Holds one expanded flag, false until it is set, which Checkable and, through it, Category
 * inherit.
 */
package ru.briravik.db.models;

public class Expandable {

    private boolean mExpanded;

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public boolean isExpanded() {
        return mExpanded;
    }
}
