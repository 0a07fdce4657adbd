/*
 * Full-screen activity that hosts IncreaseDiscountFragment and binds the tab bar menu to itself.
 * newIntent packs a discount id and an optional Increase into extras. createFragment reads them
 * back to build the fragment, and getExtra reads back only the Increase.
 */
package ru.briravik.screens.sales;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import ru.briravik.R;
import ru.briravik.common.FragmentActivity;
import ru.briravik.db.models.Increase;
import ru.briravik.tabbar.TabBarMenu;

public class IncreaseDiscountActivity extends FragmentActivity
{
	private final static String TAG =
			"ru.briravik.screens.sales.IncreaseDiscountActivity";

	private final static String EXTRA_DISCOUNT_ID = "discount_id";
	private final static String EXTRA_INCREASE = "increase";

	@Override
	protected Fragment createFragment()
	{
		Intent intent = getIntent();

		// Falls back to 0 when the intent has no discount id.
		int discountId = intent.getIntExtra(EXTRA_DISCOUNT_ID, 0);
		// Null when no Increase was passed.
		Increase increase = intent.getParcelableExtra(EXTRA_INCREASE);

		return IncreaseDiscountFragment.newInstance(discountId, increase);
	}

	public static Intent newIntent(Context packageContext, int discountId, @Nullable Increase increase)
	{
		Intent intent = new Intent();

		// With a null context the intent names no activity and only carries the extras.
		if(packageContext != null)
		{
			intent.setClass(packageContext, IncreaseDiscountActivity.class);
		}

		intent.putExtra(EXTRA_DISCOUNT_ID, discountId);
		// increase may be null, and getParcelableExtra then returns null.
		intent.putExtra(EXTRA_INCREASE, increase);

		return intent;
	}

	public static Increase getExtra(Intent intent)
	{
		// Reads only the Increase; the discount id stays in the intent.
		return intent.getParcelableExtra(EXTRA_INCREASE);
	}

	@Override
	protected boolean isFullScreen()
	{
		return true;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TabBarMenu tabBarMenu = (TabBarMenu) findViewById(R.id.tab_bar_menu);
		// The cast fails unless the view with this id is a TabBarMenu. bindActivity hands it this
		// activity.
		tabBarMenu.bindActivity(this);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_increase_discount;
	}
}
