/*
 * Implements INotificationItem by setting type, text and time once in the constructor, with no
 * setters. The Date is kept as passed in, so changing that Date elsewhere changes this item's
 * time.
 */
package ru.briravik.db.models;

import java.util.Date;

public class NotificationItem implements INotificationItem {

    private Type mType;
    private String mText;
    private Date mTime;

    public NotificationItem(Type type, String text, Date time) {
        mType = type;
        mText = text;
        mTime = time;
    }

    @Override
    public Type getType() {
        return mType;
    }

    @Override
    public String getText() {
        return  mText;
    }

    @Override
    public Date getTime() {
        return mTime;
    }
}
