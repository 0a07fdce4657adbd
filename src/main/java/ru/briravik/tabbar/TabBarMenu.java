/*
 * Draws a three-button tab bar for switching between the notifications, sales and settings
 * screens. The constructor inflates the bar into itself, wires every button to one click listener,
 * reads the `selected` layout attribute and highlights the matching button through setSelected. A
 * tap opens the target screen through the activity passed to bindActivity and finishes that
 * activity. bindActivity therefore has to be called before any button is tapped, because onClick
 * reads the bound activity's application context.
 */
package ru.briravik.tabbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import ru.briravik.R;
import ru.briravik.screens.notifications.NotificationsActivity;
import ru.briravik.screens.sales.SalesActivity;
import ru.briravik.screens.settings.SettingsActivity;

public class TabBarMenu extends FrameLayout implements View.OnClickListener {
    private ImageButton mNotificationsImageButton;
    private ImageButton mSalesImageButton;
    private ImageButton mSettingsImageButton;

    private static final int[] imageButtonIds = new int[]{R.id.notifications_image_button,
            R.id.sales_image_button,
            R.id.settings_image_button};

    /**
     * The screen hosting the bar; it launches the target screens and is finished after each
     * launch.
     */
    private Activity mActivity;

    /**
     * The ids 0 to 2 are the values the `selected` layout attribute takes and the cases
     * setSelected switches on, so the three need to stay in step.
     */
    public enum MenuItem {
        NOTIFICATIONS(0),
        SALES(1),
        SETTINGS(2);
        private final int id;

        MenuItem(int id) {
            this.id = id;
        }

        /**
         * Linear search over the constants; an unknown id throws, so a layout with selected="5"
         * makes the constructor fail.
         */
        static MenuItem fromId(int id) {
            for (MenuItem menuItem : values()) {
                if (menuItem.getId() == id) {
                    return menuItem;
                }
            }
            throw new IllegalArgumentException();
        }

        public int getId() {
            return id;
        }
    }

    public TabBarMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing this as root attaches the inflated children to the bar itself, so the lookups
        // below search those children.
        View view = layoutInflater.inflate(R.layout.tab_bar_view, this);
        mNotificationsImageButton = (ImageButton) view.findViewById(R.id.notifications_image_button);
        mSalesImageButton = (ImageButton) view.findViewById(R.id.sales_image_button);
        mSettingsImageButton = (ImageButton) view.findViewById(R.id.settings_image_button);

        // One listener serves all three buttons; onClick tells them apart by view id.
        mNotificationsImageButton.setOnClickListener(this);
        mSalesImageButton.setOnClickListener(this);
        mSettingsImageButton.setOnClickListener(this);

        // Устанавливаем активную кнопку
        TypedArray tabBarMenuStyle = context.obtainStyledAttributes(attrs, R.styleable.TabBarMenu);
        // When the layout omits the attribute, the default 1 selects SALES.
        int selected = tabBarMenuStyle.getInt(R.styleable.TabBarMenu_selected, 1);
        // The typed array is released as soon as the value has been read, before it is used.
        tabBarMenuStyle.recycle();
        setSelected(MenuItem.fromId(selected));
    }

    /**
     * Changes only the backgrounds and never navigates. Each case resets all three buttons, so the
     * previous highlight is cleared; for example SETTINGS (2) shows the settings button pressed
     * and the other two normal.
     */
    public void setSelected(MenuItem menuItem) {
        final Resources resources = getContext().getResources();
        switch (menuItem.getId()) {
            case 0:
                mNotificationsImageButton.setBackground(resources.getDrawable(R.drawable.button_notifications_pressed));
                mSalesImageButton.setBackground(resources.getDrawable(R.drawable.button_sales_normal));
                mSettingsImageButton.setBackground(resources.getDrawable(R.drawable.button_settings_normal));
                break;
            case 1:
                mNotificationsImageButton.setBackground(resources.getDrawable(R.drawable.button_notifications_normall));
                mSalesImageButton.setBackground(resources.getDrawable(R.drawable.button_sales_pressed));
                mSettingsImageButton.setBackground(resources.getDrawable(R.drawable.button_settings_normal));
                break;
            case 2:
                mNotificationsImageButton.setBackground(resources.getDrawable(R.drawable.button_notifications_normall));
                mSalesImageButton.setBackground(resources.getDrawable(R.drawable.button_sales_normal));
                mSettingsImageButton.setBackground(resources.getDrawable(R.drawable.button_settings_pressed));
                break;
        }
    }

    public void bindActivity(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // Maps each button id to the screen it opens; the intent is built from the application
        // context of the bound activity.
        switch (v.getId()) {
            case R.id.notifications_image_button:
                startActivity(NotificationsActivity.newIntent(mActivity.getApplicationContext()));
                break;
            case R.id.sales_image_button:
                startActivity(SalesActivity.newIntent(mActivity.getApplicationContext()));
                break;
            case R.id.settings_image_button:
                startActivity(SettingsActivity.newIntent(mActivity.getApplicationContext()));
                break;
        }
    }

    /**
     * The activity is finished right after the launch, so the tab screens replace one another
     * rather than piling up; without a bound activity nothing is started.
     */
    private void startActivity(Intent intent) {
        if (mActivity != null) {
            mActivity.startActivity(intent);
            mActivity.finish();
        }
    }
}
