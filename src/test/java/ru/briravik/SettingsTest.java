/*
 * Robolectric tests that sign up in Moscow through the app's screens, open settings from the tab
 * bar and check what each settings row does. Picking Kazan in the city picker should end on the
 * sales screen with Kazan's shops and discounts stored. Other checks: restoring interests refills
 * the category filter and replaces the token, the account row fires a VIEW intent, and the tab bar
 * marks the tab in front as pressed. The feedback form sends only with all three fields filled,
 * clears on success, keeps the message on failure and still posts when left before the reply. Each
 * test starts from signUpAndOpenSettings except the last, which builds FeedbackActivity alone.
 */
package ru.briravik;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import ru.briravik.db.models.Category;
import ru.briravik.db.models.Discount;
import ru.briravik.db.models.Shop;
import ru.briravik.db.models.User;
import ru.briravik.db.storages.CategoryStorage;
import ru.briravik.db.storages.DiscountStorage;
import ru.briravik.db.storages.ShopStorage;
import ru.briravik.screens.city.CityActivity;
import ru.briravik.screens.interests.InterestsActivity;
import ru.briravik.screens.notifications.NotificationsActivity;
import ru.briravik.screens.profile.ProfileActivity;
import ru.briravik.screens.sales.SalesActivity;
import ru.briravik.screens.settings.AboutActivity;
import ru.briravik.screens.settings.FeedbackActivity;
import ru.briravik.screens.settings.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: the menu, the tab bar, city change, about and feedback. */
public class SettingsTest extends AppTest {
    /**
     * Expected background resources in the order tabDrawables reads the buttons (notifications,
     * sales, settings), with only the tab in front pressed.
     */
    private static final List<Integer> NOTIFICATIONS_TAB = Arrays.asList(R.drawable.button_notifications_pressed,
            R.drawable.button_sales_normal, R.drawable.button_settings_normal);
    private static final List<Integer> SALES_TAB = Arrays.asList(R.drawable.button_notifications_normall,
            R.drawable.button_sales_pressed, R.drawable.button_settings_normal);
    private static final List<Integer> SETTINGS_TAB = Arrays.asList(R.drawable.button_notifications_normall,
            R.drawable.button_sales_normal, R.drawable.button_settings_pressed);

    /** The drawables that the notifications, sales and settings buttons show. */
    private static List<Integer> tabDrawables(Activity activity) {
        // Keeps the button order of the *_TAB lists, so a whole list can be compared with
        // assertEquals.
        List<Integer> drawables = new ArrayList<>();
        for (int id : new int[]{R.id.notifications_image_button, R.id.sales_image_button, R.id.settings_image_button}) {
            // Robolectric's drawable shadow gives the resource id the background was inflated
            // from, so the test compares ids rather than Drawable objects.
            drawables.add(shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId());
        }
        return drawables;
    }

    /** Signs up in Moscow through the app's screens (profile and interests skipped) and opens settings. */
    private Activity signUpAndOpenSettings() throws InterruptedException {
        // The settings tab is tapped on the activity that signUp() returns, and the test goes on
        // with the activity the click leads to.
        Activity settings = click(host, signUp(), R.id.settings_image_button);
        // The message names the activity actually reached, so a failure shows where the tap led.
        assertTrue(String.valueOf(settings), settings instanceof SettingsActivity);
        return settings;
    }

    @Test
    public void cityChangeFromSettingsLoadsTheNewCity() throws Exception {
        Activity settings = signUpAndOpenSettings();
        // The city row shows the sign-up city before any change.
        assertEquals("Москва", text(settings, R.id.city_text_view));

        // Row 4 is the city row, the same pairing as the rows/screens arrays in the next test.
        Activity picker = click(host, settings, R.id.percent_relative_layout_4);
        assertTrue(picker instanceof CityActivity);
        ((EditText) view(picker, R.id.search_edit_text)).setText("каз");
        // The first list child is taken only after settling, once the list has been filtered by
        // "каз".
        host.settle();
        ((RecyclerView) view(picker, R.id.city_recycler_view)).getChildAt(0).performClick();
        click(host, picker, R.id.check_button_wrapper);

        // A confirmed city change ends on the sales screen, and the stored data is checked only
        // after that.
        await(() -> host.front() instanceof SalesActivity);
        assertEquals("Казань", User.get(settings).getCity().getTitle());
        // Ids go into TreeSets so the toString comparison below does not depend on the order the
        // storages return them in, e.g. "[301, 302, 303]".
        TreeSet<Integer> shops = new TreeSet<>();
        for (Shop shop : ShopStorage.get(settings).getShops()) {
            shops.add(shop.getId());
        }
        TreeSet<Integer> discounts = new TreeSet<>();
        for (Discount discount : DiscountStorage.get(settings).getDiscounts()) {
            discounts.add(discount.getId());
        }
        // Only the new city's shops and discounts should be stored after the switch.
        assertEquals("[301, 302, 303]", shops.toString());
        assertEquals("[3001, 3002, 3003]", discounts.toString());
    }

    @Test
    public void settingsRowsOpenTheirScreensAndTheTabBarSwitches() throws Exception {
        Activity settings = signUpAndOpenSettings();
        assertEquals(SETTINGS_TAB, tabDrawables(settings));
        // rows[i] must open screens[i]: rows 4 to 8 lead to city, profile, interests, feedback and
        // about.
        int[] rows = {R.id.percent_relative_layout_4, R.id.percent_relative_layout_5, R.id.percent_relative_layout_6,
                R.id.percent_relative_layout_7, R.id.percent_relative_layout_8};
        Class<?>[] screens = {CityActivity.class, ProfileActivity.class, InterestsActivity.class,
                FeedbackActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i], click(host, settings, rows[i]).getClass());
            // Back must return to the same settings instance, because the next row is clicked on
            // it.
            assertEquals(settings, host.back());
        }

        // The filter is emptied first, so the size check below proves that restoring refilled it.
        User.get(settings).setFilterCategories(new ArrayList<Category>()).apply();
        // The old token is kept to show that restoring interests replaces it.
        String token = User.get(settings).getToken();
        click(host, settings, R.id.percent_relative_layout_9);
        // Restoring sets the filter to every stored category, so the two sizes match.
        assertEquals(CategoryStorage.get(settings).getCategories().size(),
                User.get(settings).getFilterCategories().size());
        assertNotEquals(token, User.get(settings).getToken());
        assertEquals("Интересы восстановлены", ShadowToast.getTextOfLatestToast());

        // The account row leaves the app, so the intent is read from Robolectric's
        // started-activity queue rather than through click.
        view(settings, R.id.percent_relative_layout_10).performClick();
        Intent account = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, account.getAction());
        assertEquals("https://account.example", account.getDataString());

        // The tab loop goes settings, then notifications, then sales, then settings, and checks
        // that each screen highlights its own tab.
        Activity notifications = click(host, settings, R.id.notifications_image_button);
        assertTrue(notifications instanceof NotificationsActivity);
        assertEquals(NOTIFICATIONS_TAB, tabDrawables(notifications));
        Activity sales = click(host, notifications, R.id.sales_image_button);
        assertTrue(sales instanceof SalesActivity);
        assertEquals(SALES_TAB, tabDrawables(sales));
        assertTrue(click(host, sales, R.id.settings_image_button) instanceof SettingsActivity);
    }

    @Test
    public void restoringInterestsKeepsTheNewTokenWhenSettingsIsLeftBeforeTheReply() throws Exception {
        Activity settings = signUpAndOpenSettings();
        String token = User.get(settings).getToken();
        // Replies are held from here until reply.run(), so the back press happens while the
        // restore request is pending.
        Runnable reply = holdRequests();
        click(host, settings, R.id.percent_relative_layout_9);
        // Back leaves settings before any reply arrives.
        assertNotEquals(settings, host.back());

        reply.run();
        // The held reply still changes the stored token after settings has been left.
        assertNotEquals(token, User.get(settings).getToken());
    }

    @Test
    public void aboutShowsTheServerText() throws Exception {
        Activity about = click(host, signUpAndOpenSettings(), R.id.percent_relative_layout_8);
        // The about text must equal what the server serves under "about".
        assertEquals(serverText("about"), text(about, R.id.about_text_view));
    }

    @Test
    public void feedbackIsSentAndTheFormClears() throws Exception {
        Activity feedback = click(host, signUpAndOpenSettings(), R.id.percent_relative_layout_7);
        // Name and email come prefilled from the signed-up user, but send stays off while the
        // message is empty.
        assertEquals("Иван", text(feedback, R.id.name_edit_text));
        assertEquals("ivan@example.org", text(feedback, R.id.email_edit_text));
        assertFalse(view(feedback, R.id.send_button).isEnabled());

        ((EditText) view(feedback, R.id.feedback_edit_text)).setText("Добавьте Казань");
        assertTrue(view(feedback, R.id.send_button).isEnabled());
        click(host, feedback, R.id.send_button);

        // The first request posted to feedback.php carries the message together with the prefilled
        // name and email.
        JSONObject posted = server.posted("feedback.php").get(0);
        assertEquals("Добавьте Казань", posted.getString("message"));
        assertEquals("Иван", posted.getString("user_name"));
        assertEquals("ivan@example.org", posted.getString("email"));
        // On success the message clears and send turns off again, because the message is empty
        // once more.
        assertEquals("", text(feedback, R.id.feedback_edit_text));
        assertFalse(view(feedback, R.id.send_button).isEnabled());
        assertEquals("Спасибо. Ваше сообщение отправлено", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackThatCannotBeSentKeepsTheMessage() throws Exception {
        Activity feedback = click(host, signUpAndOpenSettings(), R.id.percent_relative_layout_7);
        ((EditText) view(feedback, R.id.feedback_edit_text)).setText("Добавьте Казань");
        // With the server stopped the send fails, so the message stays and no thanks toast
        // appears.
        server.stop();
        click(host, feedback, R.id.send_button);

        assertEquals("Добавьте Казань", text(feedback, R.id.feedback_edit_text));
        assertNotEquals("Спасибо. Ваше сообщение отправлено", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackLeftBeforeTheReplyIsSent() throws Exception {
        Activity feedback = click(host, signUpAndOpenSettings(), R.id.percent_relative_layout_7);
        ((EditText) view(feedback, R.id.feedback_edit_text)).setText("Добавьте Казань");
        // The reply is held, so back is pressed before the send completes.
        Runnable reply = holdRequests();
        click(host, feedback, R.id.send_button);
        assertTrue(host.back() instanceof SettingsActivity);

        reply.run();
        // Leaving the form does not cancel the post: the message reaches the server once the reply
        // is released.
        assertEquals("Добавьте Казань", server.posted("feedback.php").get(0).getString("message"));
    }

    @Test
    public void feedbackSendNeedsAllThreeFields() {
        // Built alone without a signed-up user, so the test fills every field itself.
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        View send = view(feedback, R.id.send_button);
        int[] fields = {R.id.feedback_edit_text, R.id.name_edit_text, R.id.email_edit_text};
        for (int field : fields) {
            ((EditText) view(feedback, field)).setText("x");
        }
        // Each field in turn is emptied while the other two hold "x", and send must turn off;
        // refilling it must turn send back on.
        for (int field : fields) {
            ((EditText) view(feedback, field)).setText("");
            assertFalse(send.isEnabled());
            ((EditText) view(feedback, field)).setText("x");
            assertTrue(send.isEnabled());
        }
    }
}
