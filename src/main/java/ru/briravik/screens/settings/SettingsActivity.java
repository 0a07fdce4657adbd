/*
 * Hosts the settings menu in full screen, with a SettingsFragment from createFragment and
 * activity_settings as the layout. newIntent starts the activity with no extras.
 */
package ru.briravik.screens.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import ru.briravik.R;
import ru.briravik.common.FragmentActivity;
import ru.briravik.tabbar.TabBarMenu;

public class SettingsActivity extends FragmentActivity {

    @Override
    protected Fragment createFragment() {
        return SettingsFragment.newInstance();
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Found only after super.onCreate has run, since no earlier step sets a content view to
        // search. It is then bound to this activity.
        TabBarMenu tabBarMenu = (TabBarMenu) findViewById(R.id.tab_bar_menu);
        tabBarMenu.bindActivity(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
