/*
 * Hosts the notifications fragment in a full-screen activity built from the activity_notifications
 * layout. Once the base creation has run, it finds the tab bar in that layout and binds it to this
 * activity.
 */
package ru.briravik.screens.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import ru.briravik.R;
import ru.briravik.common.FragmentActivity;
import ru.briravik.tabbar.TabBarMenu;

public class NotificationsActivity  extends FragmentActivity{

    @Override
    protected Fragment createFragment() {
        return NotificationsFragment.newInstance();
    }

    /**
     * Callers start this screen with the returned intent. It carries no extras, because the
     * fragment loads all of its data itself.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, NotificationsActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabBarMenu tabBarMenu = (TabBarMenu) findViewById(R.id.tab_bar_menu);
        tabBarMenu.bindActivity(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_notifications;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
