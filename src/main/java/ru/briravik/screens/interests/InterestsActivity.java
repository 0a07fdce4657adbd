/*
 * Hosts the interests screen full screen: newIntent stores a start-from-settings flag as an extra,
 * and createFragment reads it back, defaulting to false, to build the fragment.
 */
package ru.briravik.screens.interests;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import ru.briravik.common.FragmentActivity;

public class InterestsActivity extends FragmentActivity {

	private static final String EXTRA_START_FROM_SETTINGS = "START_FROM_SETTINGS";

	@Override
	protected Fragment createFragment() {
		return InterestsFragment.newInstance(getIntent().getBooleanExtra(EXTRA_START_FROM_SETTINGS
						, false)
		);
	}

	/**
	 * The boolean saved here is the same extra read in createFragment. An intent built without
	 * this method yields false there.
	 */
	public static Intent newIntent(Context context, boolean startFromSettings) {
		Intent intent = new Intent(context, InterestsActivity.class);
		intent.putExtra(EXTRA_START_FROM_SETTINGS, startFromSettings);
		return intent;
	}

	@Override
	protected boolean isFullScreen() {
		return true;
	}

}
