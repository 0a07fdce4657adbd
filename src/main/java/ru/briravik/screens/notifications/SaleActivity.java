package ru.briravik.screens.notifications;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import ru.briravik.R;
import ru.briravik.common.AbstractOnPageChangeListener;
import ru.briravik.common.FullScreenActivity;
import ru.briravik.db.models.Stat;
import ru.briravik.db.storages.StatStorage;
import ru.briravik.db.wrappers.CardItem;
import ru.briravik.screens.sales.SaleFragment;
import ru.briravik.screens.sales.SaleFragmentCallbacks;
import ru.briravik.tabbar.TabBarMenu;

/**
 * Full-screen pager of sale cards. Opening it records a view stat for the starting card. Cards
 * clicked inside a SaleFragment are appended, and the pager jumps to them. The list only grows and
 * is never empty.
 */
public class SaleActivity extends FullScreenActivity implements SaleFragmentCallbacks{
    private static final String TAG = "ru.briravik.screens.notifications.SaleActivity";

    private static final String EXTRA_CARD_ITEM = "card_item";
    private static final String EXTRA_LOCATION = "location";
    private static final String KEY_CARD_ITEMS = "card_items";

    private ViewPager mSalesViewPager;
    private FrameLayout mBackButton;
    private FrameLayout mLeftButton;
    private FrameLayout mRightButton;

    private CardItem mCardItem;
    private Location mLocation;
    private List<CardItem> mCardItems;

    /**
     * cardItem must be non-null and carry a shop and a discount, because onCreate reads their ids
     * straight away.
     */
    public static Intent newIntent(Context packageContext, CardItem cardItem, Location location){
        Intent intent = new Intent(packageContext, SaleActivity.class);
        intent.putExtra(EXTRA_CARD_ITEM, cardItem);
        intent.putExtra(EXTRA_LOCATION, location);
        return intent;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale);
        mCardItem = getIntent().getParcelableExtra(EXTRA_CARD_ITEM);
        mLocation = getIntent().getParcelableExtra(EXTRA_LOCATION);
        mCardItems = new ArrayList<>();
        // Runs before the adapter is attached, so the pager starts with a count of one. A
        // recreated screen takes back the cards it had, and logs no second view.
        if (savedInstanceState == null) {
            fetchItems();
        } else {
            mCardItems = savedInstanceState.getParcelableArrayList(KEY_CARD_ITEMS);
        }
        TabBarMenu tabBarMenu = (TabBarMenu) findViewById(R.id.tab_bar_menu);
        tabBarMenu.bindActivity(this);
        mBackButton = (FrameLayout) findViewById(R.id.back_button_wrapper);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLeftButton = (FrameLayout) findViewById(R.id.left_button_wrapper);
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int item = mSalesViewPager.getCurrentItem() - 1;
                // Stays on the first page. The arrow is also hidden there.
                if (item > -1) {
                    mSalesViewPager.setCurrentItem(item, true);
                }
            }
        });
        mRightButton = (FrameLayout) findViewById(R.id.right_button_wrapper);
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int item = mSalesViewPager.getCurrentItem() + 1;
                if (mCardItems.size() > item) {
                    mSalesViewPager.setCurrentItem(item, true);
                }
            }
        });
        mSalesViewPager = (ViewPager) findViewById(R.id.sales_view_pager);
        mSalesViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return SaleFragment.newInstance(mCardItems.get(position), mLocation, false);
            }

            @Override
            public int getCount() {
                return mCardItems.size();
            }
        });
        mSalesViewPager.addOnPageChangeListener(new AbstractOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateArrowButton(position);
            }
        });
        // With one card this is 0. The newest card is always the last page.
        int item = mCardItems.size() - 1;
        mSalesViewPager.setCurrentItem(item);
        updateArrowButton(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_CARD_ITEMS, new ArrayList<>(mCardItems));
    }

    /**
     * Logs a ViewDiscount stat for mCardItem and appends it to the list. Each call adds one page.
     */
    private void fetchItems() {
        Stat stat = new Stat();
        stat.setShopId(mCardItem.getShop().getId());
        stat.setDiscountId(mCardItem.getDiscount().getId());
        stat.setType(Stat.Type.ViewDiscount);
        StatStorage.get(SaleActivity.this).addStat(stat);
        mCardItems.add(mCardItem);
    }

    private void updateArrowButton(int position) {
        // A single card hides both arrows, whatever the position.
        if (mCardItems.size() == 1) {
            mLeftButton.setVisibility(View.INVISIBLE);
            mRightButton.setVisibility(View.INVISIBLE);
        } else if (position == 0) {
            mLeftButton.setVisibility(View.INVISIBLE);
            mRightButton.setVisibility(View.VISIBLE);
        } else if (mCardItems.size() - 1 == position) {
            mLeftButton.setVisibility(View.VISIBLE);
            mRightButton.setVisibility(View.INVISIBLE);
        } else if (position > 0 && position < mCardItems.size()){
            mLeftButton.setVisibility(View.VISIBLE);
            mRightButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void OnClickCardItem(CardItem cardItem) {
        mCardItem = cardItem;
        fetchItems();
        int item = mCardItems.size() - 1;
        // ViewPager throws if the adapter's count changes without this notification. It must come
        // before setCurrentItem, so the pager knows the appended page exists.
        mSalesViewPager.getAdapter().notifyDataSetChanged();
        mSalesViewPager.setCurrentItem(item);
        updateArrowButton(item);
    }
}
