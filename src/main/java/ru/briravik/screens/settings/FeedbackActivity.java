/*
 * Hosts the feedback form in full screen. createFragment supplies a FeedbackFragment and the
 * layout is activity_feedback. Callers start it through newIntent, which adds no extras.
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

public class FeedbackActivity extends FragmentActivity {

    private static final String TAG = "ru.briravik.screens.settings.FeedbackActivity";

    public static Intent newIntent(Context context) {
        return new Intent(context, FeedbackActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return FeedbackFragment.newInstance();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looked up after super.onCreate, the only earlier step that can set a content view.
        // Before that, findViewById would return null and bindActivity would throw.
        TabBarMenu tabBarMenu = (TabBarMenu) findViewById(R.id.tab_bar_menu);
        tabBarMenu.bindActivity(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
