/*
 * Hosts OtherOffersFragment full screen and hands it the card item and optional user location from
 * its launch intent. newIntent builds the launch intent; given a null context it instead builds an
 * intent with no target class, which OtherOffersFragment uses as result data. getExtraCardItem
 * reads the card item back out of either kind.
 */
package ru.briravik.screens.sales;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import ru.briravik.R;
import ru.briravik.common.FragmentActivity;
import ru.briravik.db.wrappers.CardItem;
import ru.briravik.tabbar.TabBarMenu;

public class OtherOffersActivity extends FragmentActivity {

    private static final String TAG = OtherOffersActivity.class.getName();

    private static final String EXTRA_CARD_ITEM = "card_item";
    private static final String EXTRA_LOCATION = "location";

    @Override
    protected Fragment createFragment() {
        return OtherOffersFragment.newInstance(getIntent().getParcelableExtra(EXTRA_CARD_ITEM),
                getIntent().getParcelableExtra(EXTRA_LOCATION));
    }

    /**
     * The location may be null; the fragment then shows no distance.
     */
    public static Intent newIntent(@Nullable Context context, CardItem cardItem, @Nullable Location location) {
        Intent i = new Intent();
        if (context != null) {
            i.setClass(context, OtherOffersActivity.class);
        }
        i.putExtra(EXTRA_CARD_ITEM, cardItem);
        i.putExtra(EXTRA_LOCATION, location);
        return i;
    }

    /**
     * Reads the card item from any intent built by newIntent, including the result data the
     * fragment returns.
     */
    public static CardItem getExtraCardItem(Intent intent) {
        return intent.getParcelableExtra(EXTRA_CARD_ITEM);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_other_offers;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TabBarMenu tabBarMenu = (TabBarMenu) findViewById(R.id.tab_bar_menu);
        tabBarMenu.bindActivity(this);

        // Back closes the screen without setting a result.
        View backButton = findViewById(R.id.back_button_wrapper);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
