/*
 * Hosts the sales screen: a main fragment in fragment_container and a CardListFragment in a bottom
 * slide-up panel, with the activity relaying calls between them. Location, discount, shop-click
 * and nearest-location calls from the main fragment are passed on to the card list.
 * MoveToLocation, the one override not declared in SalesFragmentCallbacks, goes the other way, to
 * the main fragment. The search bar drives startSearch, clearSearch and
 * searchDiscountForExpression on the main fragment. A toggle hides or shows the panel and animates
 * a spacer view's height to match; hiding starts a 60-second timer that brings the panel back on
 * the UI thread.
 */
package ru.briravik.screens.sales;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.Multimap;
import com.mancj.slideup.SlideUp;
import com.mancj.slideup.SlideUpBuilder;

import java.util.Timer;
import java.util.TimerTask;

import ru.briravik.R;
import ru.briravik.common.AbstractTextWatcher;
import ru.briravik.common.FragmentActivity;
import ru.briravik.db.models.Discount;
import ru.briravik.db.models.Shop;
import ru.briravik.tabbar.TabBarMenu;

public class SalesActivity extends FragmentActivity implements SalesFragmentCallbacks, CardListFragmentCallbacks {
    private static final String TAG = "ru.briravik.screens.sales.SalesActivity";

    /**
     * Set in onStart from the fragment in fragment_container and nulled in onStop, so search and
     * MoveToLocation calls reach it only while the activity is started.
     */
    private SalesActivityCallbacksForSalesFragment mSalesActivityCallbacksForSalesFragment;
    /**
     * Set in onCreate from the CardListFragment put into the panel and nulled in onDestroy; every
     * forwarding override below calls through it.
     */
    private SalesActivityCallbacksForCardListFragment mSalesActivityCallbacksForCardListFragment;

    /**
     * Spacer whose height follows the panel: mTargetHeight while the panel is shown, mInitHeight
     * while it is hidden.
     */
    private View mViewToIncreaseHeight;
    private int mInitHeight;
    private int mTargetHeight;

    private View mCardFragmentContainer;
    private SlideUp mSlideUp;

    private View mSearchView;
    private CheckBox mSearchToggleButton;
    private EditText mSearchEditText;

    protected ImageButton myLocationButton;
    protected ToggleButton cardToggleButton;
    /**
     * One-shot timer that re-shows the panel; startTimer replaces it each time, and stopTimer
     * nulls it.
     */
    private Timer mTimer;
    private SlideUpTimerTask mSlideUpTimerTask;

    @Override
    protected Fragment createFragment() {
        return SalesFragment.newInstance();
    }

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, SalesActivity.class);
    }

    DisplayMetrics mMetrics = new DisplayMetrics();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

        mCardFragmentContainer = findViewById(R.id.card_fragment_container);
        // The panel starts shown, so the spacer height set below starts at mTargetHeight to match.
        mSlideUp = new SlideUpBuilder(mCardFragmentContainer)
                .withStartGravity(Gravity.BOTTOM)
                .withGesturesEnabled(true)
                .withStartState(SlideUp.State.SHOWED)
                .build();

        myLocationButton = (ImageButton) findViewById(R.id.my_location_button);

        cardToggleButton = (ToggleButton) findViewById(R.id.card_toggle_button);
        cardToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked means the panel is hidden. Cancelling before starting keeps an earlier
                // pending timer from also firing.
                if (cardToggleButton.isChecked()) {
                    mSlideUp.hide();
                    startDecreaseAnimation();
                    cancelTimer();
                    startTimer();
                } else {
                    // Unchecked: the panel and spacer are restored, and any pending auto-show is
                    // dropped.
                    mSlideUp.show();
                    startIncreaseAnimation();
                    stopTimer();
                }
            }
        });

        mSearchView = findViewById(R.id.percent_relative_layout_1);
        mSearchToggleButton = (CheckBox) findViewById(R.id.search_button);
        mSearchToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search on: show the bar, focus the field, request the keyboard and put the main
                // fragment into search mode.
                if (mSearchToggleButton.isChecked()) {
                    mSearchView.setVisibility(View.VISIBLE);
                    mSearchEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mSearchEditText, InputMethodManager.SHOW_IMPLICIT);
                    mSalesActivityCallbacksForSalesFragment.startSearch();
                } else {
                    mSearchView.setVisibility(View.GONE);
                    // setText fires the text watcher, so the fragment gets a search for the empty
                    // text before clearSearch runs.
                    mSearchEditText.setText("");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
                    mSalesActivityCallbacksForSalesFragment.clearSearch();
                }
            }
        });
        // This field is assigned after the search button's listener above is set; that listener
        // only reads it on a click, after onCreate has finished.
        mSearchEditText = (EditText) findViewById(R.id.search_edit_text);
        mSearchEditText.addTextChangedListener(new AbstractTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change sends the whole current text, not just the changed range.
                mSalesActivityCallbacksForSalesFragment.searchDiscountForExpression(mSearchEditText.getText().toString());
            }
        });

        mViewToIncreaseHeight = findViewById(R.id.view3);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Both heights scale with screen width. For a width of 1080 px: 1080 * 0.18519 = 200.0,
        // /555.56 * 100 gives 36 px; the same value /56.81 * 100 gives 352 px.
        mInitHeight = (int) ((metrics.widthPixels * 0.18519) / 555.56 * 100);
        mTargetHeight = (int) ((metrics.widthPixels * 0.18519) / 56.81 * 100);

        ViewGroup.LayoutParams params = mViewToIncreaseHeight.getLayoutParams();
        params.height = mTargetHeight;
        mViewToIncreaseHeight.setLayoutParams(params);

        TabBarMenu tabBarMenu = (TabBarMenu) findViewById(R.id.tab_bar_menu);
        tabBarMenu.bindActivity(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = CardListFragment.newInstance();
        // The cast below requires CardListFragment to implement
        // SalesActivityCallbacksForCardListFragment.
        fragmentManager.beginTransaction().replace(R.id.card_fragment_container, fragment).commit();
        mSalesActivityCallbacksForCardListFragment = (SalesActivityCallbacksForCardListFragment)fragment;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Looked up on every start rather than kept from onCreate, and paired with the null-out in
        // onStop.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            mSalesActivityCallbacksForSalesFragment = (SalesActivityCallbacksForSalesFragment) fragment;
        }

        // If the panel was hidden when the activity stopped, onStop dropped the timer, so a fresh
        // 60-second wait starts here.
        if (cardToggleButton.isChecked()) {
            cancelTimer();
            startTimer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSalesActivityCallbacksForSalesFragment = null;
        stopTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSalesActivityCallbacksForCardListFragment = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is handed to the main fragment explicitly, before the base class handles it.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The calls down to getNearestShopLocation come from the main fragment and are passed
     * unchanged to the card list; getNearestShopLocation may return null.
     */
    @Override
    public void OnLocationChanged(Location location) {
        mSalesActivityCallbacksForCardListFragment.OnLocationChanged(location);
    }

    @Override
    public void OnDiscountsUpdated(Multimap<Shop, Discount> discountShopMap) {
        mSalesActivityCallbacksForCardListFragment.OnDiscountsUpdated(discountShopMap);
    }

    @Override
    public void ShowNearestLocation() {
        mSalesActivityCallbacksForCardListFragment.ShowNearestLocation();
    }

    @Override
    public void NotShowNearestLocation() {
        mSalesActivityCallbacksForCardListFragment.NotShowNearestLocation();
    }

    @Override
    public void OnShopClick(Shop shop) {
        mSalesActivityCallbacksForCardListFragment.OnShopClick(shop);
    }

    /**
     * Goes from the card list to the main fragment; it relies on onStart having set the handle.
     */
    @Override
    public void MoveToLocation(LatLng latLng) {
        mSalesActivityCallbacksForSalesFragment.MoveToLocation(latLng);
    }

    @Override
    public LatLng getNearestShopLocation() {
        return mSalesActivityCallbacksForCardListFragment.getNearestShopLocation();
    }

    /**
     * Grows the spacer from mInitHeight to mTargetHeight over 300 ms, writing each animated value
     * into its layout params.
     */
    private void startIncreaseAnimation() {
        ValueAnimator anim = ValueAnimator.ofInt(mInitHeight, mTargetHeight);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mViewToIncreaseHeight.getLayoutParams();
                layoutParams.height = val;
                mViewToIncreaseHeight.setLayoutParams(layoutParams);
            }
        });
        anim.setDuration(300);
        anim.start();
    }

    /**
     * Mirror of startIncreaseAnimation: shrinks the spacer from mTargetHeight to mInitHeight over
     * 300 ms.
     */
    private void startDecreaseAnimation() {
        ValueAnimator anim = ValueAnimator.ofInt(mTargetHeight, mInitHeight);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mViewToIncreaseHeight.getLayoutParams();
                layoutParams.height = val;
                mViewToIncreaseHeight.setLayoutParams(layoutParams);
            }
        });
        anim.setDuration(300);
        anim.start();
    }

    /**
     * Delay before a hidden panel comes back on its own.
     */
    private static final int TIMER_DELAY_IN_MILLISECONDS = 60000;

    private void startTimer() {
        // A new Timer is needed because a cancelled Timer cannot schedule again.
        mTimer = new Timer();
        mSlideUpTimerTask = new SlideUpTimerTask();
        mTimer.schedule(mSlideUpTimerTask, TIMER_DELAY_IN_MILLISECONDS);
    }

    /**
     * Leaves the cancelled timer in mTimer, whereas stopTimer also clears it; both do nothing when
     * mTimer is null.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Runs on the timer's thread, so the view work is posted to the UI thread. setChecked does not
     * fire the click listener, so the toggle's click branch is not re-run.
     */
    private class SlideUpTimerTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cardToggleButton.setChecked(false);
                    mSlideUp.show();
                    startIncreaseAnimation();
                }
            });
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sales;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
