package ru.briravik.tabbar;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.briravik.AppTest;
import ru.briravik.R;
import ru.briravik.screens.settings.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The tab bar's selection rules; SettingsTest drives the tabs from the screens. */
public class TabBarMenuTest extends AppTest {

    public static final List<Integer> NOTIFICATIONS_TAB = Arrays.asList(R.drawable.button_notifications_pressed,
            R.drawable.button_sales_normal, R.drawable.button_settings_normal);
    public static final List<Integer> SALES_TAB = Arrays.asList(R.drawable.button_notifications_normall,
            R.drawable.button_sales_pressed, R.drawable.button_settings_normal);
    public static final List<Integer> SETTINGS_TAB = Arrays.asList(R.drawable.button_notifications_normall,
            R.drawable.button_sales_normal, R.drawable.button_settings_pressed);

    /** The drawables that the notifications, sales and settings buttons show. */
    public static List<Integer> tabDrawables(Activity activity) {
        List<Integer> drawables = new ArrayList<>();
        for (int id : new int[]{R.id.notifications_image_button, R.id.sales_image_button, R.id.settings_image_button}) {
            drawables.add(shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId());
        }
        return drawables;
    }

    @Test
    public void eachTabPressesItsOwnButtonAndUnknownIdsAreRejected() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TabBarMenu tabBar = settings.findViewById(R.id.tab_bar_menu);
        List<List<Integer>> expected = Arrays.asList(NOTIFICATIONS_TAB, SALES_TAB, SETTINGS_TAB);
        for (int id = 0; id < 3; id++) {
            tabBar.setSelected(TabBarMenu.MenuItem.fromId(id));
            assertEquals(expected.get(id), tabDrawables(settings));
        }
        for (int id : new int[]{-1, 3}) {
            try {
                TabBarMenu.MenuItem.fromId(id);
                fail("tab id " + id + " taken");
            } catch (IllegalArgumentException expectedError) {
            }
        }
    }
}
