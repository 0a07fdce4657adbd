/*
 * Hosts LicenseAgreementFragment in full screen. Unlike the other settings activities, it
 * overrides neither getLayoutResId nor onCreate, so it binds no tab bar here.
 */
package ru.briravik.screens.settings;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import ru.briravik.common.FragmentActivity;

public class LicenseAgreementActivity extends FragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, LicenseAgreementActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return LicenseAgreementFragment.newInstance();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
