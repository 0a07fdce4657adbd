/*
 * Read-only contract for a notification entry: its kind from the nested Type enum, its display
 * text and its time.
 */
package ru.briravik.db.models;

import java.util.Date;

public interface  INotificationItem {

    public enum Type {
        EnterDiscountRadius,
        EnterCodeRadius,
        GetCode,
        ChangeCategories,
        ChangeProfile,
        Admin
    }

    Type getType();
    String getText();
    Date getTime();

}
