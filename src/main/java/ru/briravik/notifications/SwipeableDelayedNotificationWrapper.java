/*
 * Shows a plain-text banner over the activity's root view. The banner goes away when swiped, when
 * tapped (after opening NotificationsActivity), or on its own 3000 ms after show. The constructor
 * inflates and wires the view, and show adds it and restarts a Timer. The timer's task switches to
 * the UI thread to remove the view. Every removal path also calls stopTimer, so a banner dismissed
 * by hand does not leave a pending task.
 */
package ru.briravik.notifications;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import ru.briravik.R;
import ru.briravik.common.FragmentActivity;
import ru.briravik.screens.notifications.NotificationsActivity;

import ua.zabelnikov.swipelayout.layout.frame.SwipeableLayout;
import ua.zabelnikov.swipelayout.layout.listener.OnLayoutSwipedListener;

public class SwipeableDelayedNotificationWrapper
{
  private static final String TAG = SwipeableNotificationWrapper.class.getName();

  /**
   * Auto-dismiss delay after show, in milliseconds: 3000 ms is 3 s.
   */
  private static final int TIMER_DELAY_IN_MILLISECONDS = 3000;

  private FragmentActivity mActivity;

  private ViewGroup mViewGroup;

  private View mView;

  private Timer mTimer;

  public SwipeableDelayedNotificationWrapper(FragmentActivity activity, String content)
  {
    mActivity = activity;
    mViewGroup = (ViewGroup) mActivity.getActivityRootView();
    // The view is inflated with no parent, so it stays detached until show adds it to mViewGroup.
    mView = LayoutInflater.from(activity).inflate(R.layout.notification, null, false);

    ((TextView) mView.findViewById(R.id.title_text_view)).setText(content);
    ((TextView) mView.findViewById(R.id.sub_title_text_view)).setText(content);
    // A text message has no address or distance, so the views that hold them are hidden.
    mView.findViewById(R.id.sub_sub_title_text_view).setVisibility(View.GONE);
    mView.findViewById(R.id.view5).setVisibility(View.GONE);
    mView.findViewById(R.id.distance_text_view).setVisibility(View.GONE);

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
        mActivity.startActivity(NotificationsActivity.newIntent(mActivity));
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
