/*
 * Shows a discount banner over the activity's root view, filled with the wrapper's title, ticker,
 * address and formatted distance. A tap looks up the shop and discount by id in local storage. If
 * both are found, it opens SaleActivity with them and the stored location. Swipe, tap, and a Timer
 * that fires 3000 ms after show each remove the view and stop the timer. show cancels any running
 * timer before starting a new one.
 */
package ru.briravik.notifications;

import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import ru.briravik.R;
import ru.briravik.common.FragmentActivity;
import ru.briravik.db.models.Discount;
import ru.briravik.db.models.Shop;
import ru.briravik.db.storages.DiscountStorage;
import ru.briravik.db.storages.ShopStorage;
import ru.briravik.db.wrappers.CardItem;
import ru.briravik.db.wrappers.NotificationDiscountWrapper;
import ru.briravik.screens.notifications.SaleActivity;
import ru.briravik.utils.DistanceUtils;

import ua.zabelnikov.swipelayout.layout.frame.SwipeableLayout;
import ua.zabelnikov.swipelayout.layout.listener.OnLayoutSwipedListener;

public class SwipeableNotificationWrapper
{
  private static final String TAG = SwipeableNotificationWrapper.class.getName();

  /**
   * Auto-dismiss delay after show, in milliseconds: 3000 ms is 3 s.
   */
  private static final int TIMER_DELAY_IN_MILLISECONDS = 3000;

  private FragmentActivity mActivity;

  private NotificationDiscountWrapper mNotificationDiscountWrapper;

  /**
   * Location captured at construction and forwarded to SaleActivity when the banner is tapped.
   */
  private Location mLocation;

  private ViewGroup mViewGroup;

  private View mView;

  private Timer mTimer;

  public SwipeableNotificationWrapper(FragmentActivity activity, NotificationDiscountWrapper notificationDiscountWrapper, Location location)
  {
    mActivity = activity;
    mNotificationDiscountWrapper = notificationDiscountWrapper;
    mLocation = location;

    mViewGroup = (ViewGroup) mActivity.getActivityRootView();
    // The view is inflated with no parent, so it stays detached until show adds it to mViewGroup.
    mView = LayoutInflater.from(activity).inflate(R.layout.notification, null, false);

    ((TextView) mView.findViewById(R.id.title_text_view)).setText(notificationDiscountWrapper.getTitle());
    ((TextView) mView.findViewById(R.id.sub_title_text_view)).setText(notificationDiscountWrapper.getTicker());
    ((TextView) mView.findViewById(R.id.sub_sub_title_text_view)).setText(notificationDiscountWrapper.getAddress());
    ((TextView) mView.findViewById(R.id.distance_text_view)).setText(DistanceUtils.distanceStringFormat(notificationDiscountWrapper.getDistance()));

    SwipeableLayout swipeableLayout = (SwipeableLayout) mView.findViewById(R.id.swipeable_notification);
    swipeableLayout.setOnSwipedListener(new OnLayoutSwipedListener()
    {
      @Override
      public void onLayoutSwiped()
      {
        mViewGroup.removeView(mView);
        stopTimer();
      }
    });

    mView.findViewById(R.id.percent_relative_layout_1).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The shop and discount are looked up by id at tap time, not at construction, so the
        // lookup reflects what storage holds when the user taps.
        Shop shop = ShopStorage.get(mActivity).getShop(mNotificationDiscountWrapper.getShopId());
        Discount discount = DiscountStorage.get(mActivity).getDiscount(mNotificationDiscountWrapper.getDiscountId());
        // If either record is missing from local storage, the tap only dismisses the banner and
        // opens nothing.
        if (shop != null && discount != null)
        {
          mActivity.startActivity(SaleActivity.newIntent(
            mActivity,
            new CardItem(shop, discount, null),
            mLocation)
          );
        }
        mViewGroup.removeView(mView);
        stopTimer();
      }
    });
  }

  public void show()
  {
    mViewGroup.addView(mView);
    mView.bringToFront();
    mView.invalidate();
    // Cancelling before scheduling means a second call to show restarts the 3 s countdown instead
    // of leaving two tasks pending.
    cancelTimer();
    startTimer();
  }

  private void startTimer()
  {
    mTimer = new Timer();
    mTimer.schedule(new SwipedTimerTask(), TIMER_DELAY_IN_MILLISECONDS);
  }

  /**
   * Unlike stopTimer, this leaves mTimer set; it is only called just before startTimer replaces
   * it.
   */
  private void cancelTimer()
  {
    if (mTimer != null)
    {
      mTimer.cancel();
    }
  }

  private void stopTimer()
  {
    if (mTimer != null)
    {
      mTimer.cancel();
      mTimer = null;
    }
  }

  private class SwipedTimerTask extends TimerTask
  {
    @Override
    public void run()
    {
      // Timer runs its tasks on a background thread, so removing the view is posted to the UI
      // thread.
      mActivity.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          mViewGroup.removeView(mView);
          stopTimer();
        }
      });
    }
  }
}
