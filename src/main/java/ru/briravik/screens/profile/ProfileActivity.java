/*
 * Full-screen host for a ProfileFragment built from the start-from-settings flag of the launching
 * intent; an intent without the flag gives false.
 */
package ru.briravik.screens.profile;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import ru.briravik.common.FragmentActivity;

public class ProfileActivity extends FragmentActivity {
    private static final String EXTRA_START_FROM_SETTINGS = "start_from_settings";

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected Fragment createFragment() {
        return ProfileFragment.newInstance(getIntent().getBooleanExtra(EXTRA_START_FROM_SETTINGS, false));
    }

    /**
     * Puts the flag under the same key that createFragment reads, so callers should launch through
     * this.
     */
    public static Intent newIntent(Context packageContext, boolean startFromSettings) {
        Intent intent = new Intent(packageContext, ProfileActivity.class);
        intent.putExtra(EXTRA_START_FROM_SETTINGS, startFromSettings);
        return intent;
    }
}
