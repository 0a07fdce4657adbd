/*
 * Wraps a Stat as a notification item, mapping its event type to the notification Type of the same
 * name and taking its time from the Stat.
 */
package ru.briravik.db.models;

import java.util.Date;

public class StatNotificationItem implements INotificationItem {

    private Stat mStat;
    private Type mType;

    public StatNotificationItem(Stat stat) {
        mStat = stat;

        switch (mStat.getType()) {
            // ViewDiscount stats get no notification type, so getType returns null for them.
            case ViewDiscount:
                break;
            case EnterDiscountRadius:
                mType = Type.EnterDiscountRadius;
                break;
            case EnterCodeRadius:
                mType = Type.EnterCodeRadius;
                break;
            case GetCode:
                mType = Type.GetCode;
                break;
        }
    }

    public Stat getStat() {
        return mStat;
    }

    @Override
    public Type getType() {
        return mType;
    }

    @Override
    public Date getTime() {
        return mStat.getTime();
    }

    @Override
    public String getText() {
        // Stat notifications carry no text of their own.
        return null;
    }

}
