/*
 * Shows a swipeable pager of viewed discount cards. Each time a card is opened (from the intent in
 * onCreate, then via OnClickCardItem), fetchItems stores a ViewDiscount stat for it. It then
 * rebuilds mCardItems from the stored view stats, filtered to unique ones, and the pager moves to
 * the last entry. Left and right arrow buttons step the pager one page, and updateArrowButton
 * hides whichever arrow has nowhere to go. mCardItems must be rebuilt before the adapter is
 * notified, because getItem and getCount read the field directly.
 */
package ru.briravik.screens.sales;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import ru.briravik.R;
import ru.briravik.common.AbstractOnPageChangeListener;
import ru.briravik.common.FullScreenActivity;
import ru.briravik.db.models.Discount;
import ru.briravik.db.models.Shop;
import ru.briravik.db.models.Stat;
import ru.briravik.db.storages.DiscountStorage;
import ru.briravik.db.storages.ShopStorage;
import ru.briravik.db.storages.StatStorage;
import ru.briravik.db.utils.StatUtils;
import ru.briravik.db.wrappers.CardItem;
import ru.briravik.tabbar.TabBarMenu;

public class SalesPagerActivity extends FullScreenActivity implements SaleFragmentCallbacks {
    private static final String TAG = "ru.briravik.screens.sales.SalesPagerActivity";

    private static final String EXTRA_CARD_ITEM = "card_item";
    private static final String EXTRA_LOCATION = "location";

    private ViewPager mSalesViewPager;
    private FrameLayout mLeftButton;
    private FrameLayout mRightButton;

    /**
     * fetchItems replaces this list rather than changing it, and the adapter sees the new list
     * because it reads the field on every call.
     */
    private List<CardItem> mCardItems = new ArrayList<CardItem>();
    private Location mLocation;
    private CardItem mCardItem;

    public static Intent newIntent(Context packageContext, CardItem cardItem, Location location) {
        Intent intent = new Intent(packageContext, SalesPagerActivity.class);
        intent.putExtra(EXTRA_CARD_ITEM, cardItem);
        intent.putExtra(EXTRA_LOCATION, location);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_pager);

        TabBarMenu tabBarMenu = (TabBarMenu) findViewById(R.id.tab_bar_menu);
        tabBarMenu.bindActivity(this);

        findViewById(R.id.back_button_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLeftButton = (FrameLayout) findViewById(R.id.left_button_wrapper);
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mSalesViewPager.getCurrentItem() - 1;
                // Stops at the first page.
                if (position > -1) {
                    mSalesViewPager.setCurrentItem(position, true);
                }
            }
        });

        mRightButton = (FrameLayout) findViewById(R.id.right_button_wrapper);
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mSalesViewPager.getCurrentItem() + 1;
                // Stops at the last page.
                if (mCardItems.size() > position) {
                    mSalesViewPager.setCurrentItem(position, true);
                }
            }
        });

        // Both extras come from newIntent; fetchItems reads the card item's shop and discount, so
        // it must be present.
        mLocation = getIntent().getParcelableExtra(EXTRA_LOCATION);
        mCardItem = getIntent().getParcelableExtra(EXTRA_CARD_ITEM);

        // Must run before the adapter is attached so getCount and the starting position use the
        // fetched list.
        fetchItems();

        FragmentManager fragmentManager = getSupportFragmentManager();
        mSalesViewPager = (ViewPager) findViewById(R.id.sales_view_pager);
        mSalesViewPager.setAdapter(new FragmentStatePagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return SaleFragment.newInstance(mCardItems.get(position), mLocation, false);
            }

            @Override
            public int getCount() {
                return mCardItems.size();
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });

        mSalesViewPager.addOnPageChangeListener(new AbstractOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateArrowButton(position);
            }
        });

        // With an empty list this is -1, and updateArrowButton then takes its third branch (left
        // arrow shown, right hidden).
        int position = mCardItems.size() - 1;
        mSalesViewPager.setCurrentItem(position);
        updateArrowButton(position);
    }

    @Override
    public void OnClickCardItem(CardItem cardItem) {
        mCardItem = cardItem;

        fetchItems();

        int position = mCardItems.size() - 1;

        // Notified only after fetchItems has replaced the list, so the count and pages match the
        // new data.
        mSalesViewPager.getAdapter().notifyDataSetChanged();

        mSalesViewPager.setCurrentItem(position);
        updateArrowButton(position);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    private void fetchItems() {
        Stat stat = new Stat();
        // A stat is stored on every call, so each opening of a card adds one more ViewDiscount
        // record.
        stat.setShopId(mCardItem.getShop().getId());
        stat.setDiscountId(mCardItem.getDiscount().getId());
        stat.setType(Stat.Type.ViewDiscount);
        StatStorage statStorage = StatStorage.get(this);
        statStorage.addStat(stat);

        // Narrows all stored stats to view-discount ones, then to unique ones.
        List<Stat> filteredStats = StatUtils.filteredUniqueStats(StatUtils.filteredViewDiscountStats(statStorage.getStats()));

        ShopStorage shopStorage = ShopStorage.get(this);
        DiscountStorage discountStorage = DiscountStorage.get(this);
        mCardItems = new ArrayList<CardItem>();
        for (Stat filteredStat : filteredStats) {
            Shop shop = shopStorage.getShop(filteredStat.getShopId());
            Discount discount = discountStorage.getDiscount(filteredStat.getDiscountId());
            // Stats whose shop or discount is no longer found are skipped, so the list can be
            // shorter than filteredStats.
            if (shop != null && discount != null) {
                mCardItems.add(new CardItem(shop, discount, filteredStat));
            }
        }
    }

    /**
     * Size 1 is checked first so a lone page shows neither arrow. With 3 items: position 0 shows
     * only right, 2 shows only left, 1 shows both.
     */
    private void updateArrowButton(int position) {
        if (mCardItems.size() == 1) {
            mLeftButton.setVisibility(View.INVISIBLE);
            mRightButton.setVisibility(View.INVISIBLE);
        } else if (position == 0) {
            mLeftButton.setVisibility(View.INVISIBLE);
            mRightButton.setVisibility(View.VISIBLE);
        } else if (mCardItems.size() - 1 == position) {
            mLeftButton.setVisibility(View.VISIBLE);
            mRightButton.setVisibility(View.INVISIBLE);
        } else if (position > 0 && position < mCardItems.size()) {
            mLeftButton.setVisibility(View.VISIBLE);
            mRightButton.setVisibility(View.VISIBLE);
        }
    }
}
