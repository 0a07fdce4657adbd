/*
 * Hosts a full-screen CityFragment built from a City passed in the "city" intent extra. The same
 * key carries the chosen city back: newIntent builds the result intent and getExtra reads it.
 */
package ru.briravik.screens.city;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import ru.briravik.common.FragmentActivity;
import ru.briravik.db.models.City;

public class CityActivity extends FragmentActivity {

    private static final String EXTRA_CITY = "city";

    @Override
    protected Fragment createFragment() {
        City city = getIntent().getParcelableExtra(EXTRA_CITY);

        return CityFragment.newInstance(city);
    }

    /**
     * With a null context no target class is set, so the intent only carries the extra, which is
     * how the fragment's result intent is built.
     */
    public static Intent newIntent(Context packageContext, City city) {
        Intent intent = new Intent();
        if (packageContext != null) {
            intent.setClass(packageContext, CityActivity.class);
        }
        intent.putExtra(EXTRA_CITY, city);
        return intent;
    }

    public static City getExtra(Intent intent) {
        return intent.getParcelableExtra(EXTRA_CITY);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
