/*
 * Static factories for the two in-app swipeable banners: one for a discount, carrying the user's
 * location, and one showing a plain text message. The caller makes the banner appear by calling
 * show on the returned wrapper.
 */
package ru.briravik.notifications;

import android.location.Location;

import ru.briravik.common.FragmentActivity;
import ru.briravik.db.wrappers.NotificationDiscountWrapper;

public class NotificationManager
{
  public static SwipeableNotificationWrapper getSwipeableNotificationWrapper(FragmentActivity activity, NotificationDiscountWrapper wrapper, Location location)
  {
    return new SwipeableNotificationWrapper(activity, wrapper, location);
  }

  public static SwipeableDelayedNotificationWrapper getSwipeableDelayedNotificationWrapper(FragmentActivity activity, String content)
  {
    return new SwipeableDelayedNotificationWrapper(activity, content);
  }
}
