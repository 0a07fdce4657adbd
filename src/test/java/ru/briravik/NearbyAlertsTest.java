/*
 * Drives the nearby-discount alerts end to end after signUp. Each test moves the device with
 * host.locate, then reads in-app banners, system notifications, the history list, stored stats or
 * bodies posted to the stats scripts. Tests that need time to pass rewrite stored timestamps, such
 * as stat times, a discount's last hit or the last notification time, rather than waiting. With an
 * activity in front, alerts become banners; after host.back() they become system notifications.
 * Helpers turn views and storage into strings, so each assertion states the expected state as
 * text.
 */
package ru.briravik;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import ru.briravik.common.FragmentActivity;
import ru.briravik.db.models.Discount;
import ru.briravik.db.models.Stat;
import ru.briravik.db.storages.DiscountStorage;
import ru.briravik.db.storages.SettingsPreference;
import ru.briravik.db.storages.StatStorage;
import ru.briravik.db.wrappers.NotificationDiscountWrapper;
import ru.briravik.screens.notifications.SaleActivity;
import ru.briravik.services.DelayedNotificationService;
import ru.briravik.services.GeofenceTransitionService;
import ru.briravik.services.StartBackgroundLocationUpdatesService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Alerts near shops, the notifications history and the background work behind them, after a
 * real sign-up in Moscow. The stand-in's ranges: walking 500 m (discount) and 100 m (code), by
 * car (above 15 km/h) 1500 m and 300 m, at most 3 alerts an hour, stats pushed after a day.
 */
public class NearbyAlertsTest extends AppTest {
    private static final double[] CENTRE = {55.7558, 37.6173};        // sign-up; cafe 0,4 km
    private static final double[] CAFE = {55.7577, 37.6223};          // cafe 101; books, bakery, sports near
    private static final double[] NEAR_FLOWERS = {55.7505, 37.6310};  // flowers 104 at 0,2 km, alone
    private static final double[] AT_FLOWERS = {55.7513, 37.6295};    // in the flowers' code radius
    private static final double[] FAR = {55.7418, 37.6310};           // 1,1 km south of the flowers
    private static final String FLOWERS = "Цветы «Ромашка»";
    /**
     * The summary text follows the number of held alerts, so tests look for "1" + SUMMARY or "2" +
     * SUMMARY.
     */
    private static final String SUMMARY = " акций по вашим интересам недалеко от Вас. Не пропустите!";

    private Application app;

    @Before
    public void getApp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Places are given latitude first. The activity that locate returns is the one in front.
     */
    private Activity at(double[] place) {
        return host.locate(place[0], place[1]);
    }

    /**
     * Only direct children of the root view are scanned. A child counts when it or one of its
     * descendants is a swipeable_notification view.
     */
    private List<View> banners(Activity activity) {
        ViewGroup root = (ViewGroup) ((FragmentActivity) activity).getActivityRootView();
        List<View> banners = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).findViewById(R.id.swipeable_notification) != null) {
                banners.add(root.getChildAt(i));
            }
        }
        return banners;
    }

    /**
     * A hidden text view reads as "", so a row with no distance shows an empty middle column, as
     * in "… |  | Сейчас".
     */
    private static String text(View view, int id) {
        TextView text = view.findViewById(id);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    /**
     * Matches on the start of the sub title, so callers may pass a prefix. The first match wins,
     * and no match fails the test.
     */
    private View banner(Activity activity, String subTitle) {
        for (View banner : banners(activity)) {
            if (text(banner, R.id.sub_title_text_view).startsWith(subTitle)) {
                return banner;
            }
        }
        throw new AssertionError("no banner " + subTitle);
    }

    /**
     * A horizontal drag: down at x 20, a move to 300, then up at 500 within 100 ms, with y
     * drifting only from 20 to 22.
     */
    private static void swipe(View banner) {
        View layout = banner.findViewById(R.id.swipeable_notification);
        long time = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 20, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 300, 22, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 500, 22, 0));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /**
     * Matched by title prefix. String.valueOf turns a missing title into "null" instead of
     * throwing.
     */
    private Notification notification(String title) {
        for (Notification notification : notifications()) {
            if (String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).startsWith(title)) {
                return notification;
            }
        }
        throw new AssertionError("no notification " + title);
    }

    /** The history rows as the user reads them, scrolling down: description | distance | time. */
    private List<String> rows(Activity screen) {
        RecyclerView list = view(screen, R.id.notifications_recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForLayoutPosition returns null for a row that is not laid out. Each
            // position is therefore scrolled into view, and the main looper idled a second, before
            // its holder is read.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View row = list.findViewHolderForLayoutPosition(i).itemView;
            rows.add(text(row, R.id.description_text_view) + " | " + text(row, R.id.distance_text_view)
                    + " | " + text(row, R.id.time_text_view));
        }
        // The list goes back to the top afterwards, so later clicks on position 0 find a bound
        // holder.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return rows;
    }

    private List<String> stats() {
        List<String> stats = new ArrayList<>();
        for (Stat stat : StatStorage.get(app).getStats()) {
            // Each line shows the type, the discount id and " in time" when codeInTime holds, for
            // example "GetCode 1001 in time".
            stats.add(stat.getType() + " " + stat.getDiscountId() + (stat.codeInTime() ? " in time" : ""));
        }
        return stats;
    }

    /** What the app posted to a stats script: discount@shop for each stat. */
    private List<String> pushed(String script) throws Exception {
        List<String> pushed = new ArrayList<>();
        for (JSONObject body : server.posted(script)) {
            JSONArray discounts = body.getJSONArray("discounts");
            for (int i = 0; i < discounts.length(); i++) {
                pushed.add(discounts.getJSONObject(i).getInt("id") + "@" + discounts.getJSONObject(i).getInt("store_id"));
            }
        }
        return pushed;
    }

    private void gotCode(Activity card) {
        assertTrue(String.valueOf(card), card instanceof SaleActivity);
        // On the card, percent_relative_layout_9 must reveal a non-empty code.
        click(host, card, R.id.percent_relative_layout_9);
        assertFalse(text(card, R.id.code_text_view).isEmpty());
    }

    // Local stats and the server's history, newest first, distances live, rows open cards.
    @Test
    public void historyListsStatsAndServerRowsNewestFirstWithLiveDistances() throws Exception {
        Activity sales = signUp();
        at(CAFE);
        // percent_relative_layout_1 on the code banner opens the sale card, where gotCode takes
        // the code.
        banner(sales, "Вы можете получить код").findViewById(R.id.percent_relative_layout_1).performClick();
        gotCode(host.settle());
        Activity history = click(host, host.back(), R.id.notifications_image_button);

        List<String> rows = rows(history);
        // There are eight rows. The code just received comes first, then four alerts from this
        // stop, compared as a set because all read "Сейчас", then three older server rows ordered
        // by age.
        assertEquals(8, rows.size());
        // At the cafe, the code row's distance reads "Вы тут!" instead of kilometres.
        assertEquals("Получен код на скидку 20% по акции \"Кофе дня\" | Вы тут! | Сейчас", rows.get(0));
        assertEquals(new HashSet<>(Arrays.asList(
                "Доступен код на скидку 20% по акции \"Кофе дня\" | Вы тут! | Сейчас",
                "10% на все книги | 0,4 км | Сейчас",
                "Хлеб со скидкой 30% до закрытия | 0,3 км | Сейчас",
                "Кроссовки со скидкой 25% | 0,3 км | Сейчас")), new HashSet<>(rows.subList(1, 5)));
        assertEquals(Arrays.asList(
                "Профиль заполнен не полностью. Заполните профиль! Получайте больше интересных акций и предложений! |  | Сейчас",
                "В кофейнях рядом с вами появились новые скидки! |  | 45 мин.назад",
                "Добро пожаловать! Включите геолокацию, чтобы узнавать о скидках поблизости. |  | 25 час.назад"),
                rows.subList(5, 8));

        at(CENTRE);
        rows = rows(history);
        // Moving to the centre updates the open history: the code row now reads 0,4 km, and the
        // sneakers row goes from 0,3 to 0,5 km.
        assertEquals("Получен код на скидку 20% по акции \"Кофе дня\" | 0,4 км | Сейчас", rows.get(0));
        assertTrue(rows.toString(), rows.contains("Кроссовки со скидкой 25% | 0,5 км | Сейчас"));

        RecyclerView list = view(history, R.id.notifications_recycler_view);
        // The newest row opens its card with the code already showing.
        list.findViewHolderForLayoutPosition(0).itemView.performClick();
        Activity card = host.settle();
        assertTrue(String.valueOf(card), card instanceof SaleActivity);
        assertFalse(text(card, R.id.code_text_view).isEmpty());
    }

    // A new location redraws in place the rows whose distance changed, and only those.
    @Test
    public void aNewLocationRedrawsOnlyTheRowsWhoseDistanceChanged() throws Exception {
        signUp();
        at(CAFE);
        Activity history = click(host, host.front(), R.id.notifications_image_button);
        List<String> before = rows(history);
        Set<String> updates = new TreeSet<>();
        ((RecyclerView) view(history, R.id.notifications_recycler_view)).getAdapter()
                .registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    // RecyclerView delivers notifyItemRangeChanged to this payload overload
                    // whether or not a payload is given, so both kinds land here. Inserts and
                    // removals are recorded too, so any of them makes the sets differ.
                    @Override
                    public void onItemRangeChanged(int start, int count, Object payload) {
                        for (int i = start; i < start + count; i++) {
                            updates.add("changed " + i);
                        }
                    }

                    @Override
                    public void onItemRangeInserted(int start, int count) {
                        updates.add("inserted " + start);
                    }

                    @Override
                    public void onItemRangeRemoved(int start, int count) {
                        updates.add("removed " + start);
                    }
                });

        at(CENTRE);
        List<String> after = rows(history);
        Set<String> changed = new TreeSet<>();
        // Rows whose text differs between the two reads are exactly the ones that must have been
        // redrawn.
        for (int i = 0; i < before.size(); i++) {
            if (!before.get(i).equals(after.get(i))) {
                changed.add("changed " + i);
            }
        }
        // Checking for a non-empty set first stops the equality below from passing with no changes
        // and no notices.
        assertFalse(changed.isEmpty());
        assertEquals(changed, updates);
    }

    // App in front: the interceptor, then the in-app banner, and no system notification.
    @Test
    public void alertsInFrontShowBannersThatSwipeAwayOrOpenTheCard() throws Exception {
        Activity sales = signUp();
        at(CAFE);
        assertEquals(3, banners(sales).size()); // four alerts, the fourth held by the throttle
        assertEquals(0, notifications().size());

        // Banners are found by sub title, and this one's title is the bookshop. The swipe then
        // removes it, leaving two.
        View books = banner(sales, "\"Книжная неделя\" 10%! Рядом! До скидки 0,4 км");
        assertEquals("Книжный «Переплёт»", text(books, R.id.title_text_view));
        swipe(books);
        assertEquals(2, banners(sales).size());
        host.fireAlarms(DelayedNotificationService.class); // the held alert, in the summary banner
        // The held alert arrives as the summary banner counting 1.
        assertEquals("1" + SUMMARY, text(banner(sales, "1" + SUMMARY), R.id.title_text_view));

        banner(sales, "Вы можете получить код на скидку 20% по акции \"Кофе дня\"")
                .findViewById(R.id.percent_relative_layout_1).performClick();
        Activity card = host.settle();
        assertTrue(String.valueOf(card), card instanceof SaleActivity);
        assertEquals("Кофе дня", text(card, R.id.title_text_view));
    }

    // Nothing in front: system notifications that open the card, then the delayed summary.
    @Test
    public void alertsBehindPostNotificationsAndHeldOnesComeAsOneSummary() throws Exception {
        signUp();
        // back returns null, so no activity is left in front.
        assertNull(host.back());
        at(NEAR_FLOWERS);
        // The notification title joins the shop title and the address with " / ".
        Notification flowers = notification(FLOWERS + " / ул. Варварка, 14");
        assertEquals("Букет недели дешевле на 12%", String.valueOf(flowers.extras.getCharSequence(Notification.EXTRA_TEXT)));

        at(CAFE); // four more alerts: two pass, two are held
        // The flowers notification plus the two alerts that passed make three. Firing the delay
        // adds the summary that counts the two held ones.
        assertEquals(3, notifications().size());
        host.fireAlarms(DelayedNotificationService.class);
        assertEquals(4, notifications().size());
        notification("2" + SUMMARY);

        // Sending the content intent acts as a tap: it opens the card and logs a ViewDiscount stat
        // for 1005.
        flowers.contentIntent.send();
        Activity card = host.settle();
        assertTrue(String.valueOf(card), card instanceof SaleActivity);
        assertEquals("Букет недели", text(card, R.id.title_text_view));
        assertTrue(stats().toString(), stats().contains("ViewDiscount 1005"));
    }

    // Nothing in front: an alert whose discount a data refresh dropped still posts, with
    // the texts it carries.
    @Test
    public void alertForADiscountGoneFromStorageStillPostsItsNotification() throws Exception {
        signUp();
        host.back();
        // The flowers discount is removed first, so the alert refers to a discount that is no
        // longer stored.
        DiscountStorage.get(app).deleteDiscountForId(1005);
        NotificationDiscountWrapper flowers = new NotificationDiscountWrapper();
        flowers.setShopId(104);
        flowers.setDiscountId(1005);
        flowers.setTitle(FLOWERS);
        flowers.setAddress("ул. Варварка, 14");
        flowers.setTicker("Букет недели");
        // Sent as an ordered broadcast with the private permission and RESULT_OK as the initial
        // code, with no result receiver and no initial data or extras. The notification text then
        // comes from the wrapper's ticker.
        app.sendOrderedBroadcast(new Intent(GeofenceTransitionService.ACTION_SHOW_NOTIFICATION)
                        .putExtra(GeofenceTransitionService.NOTIFICATION_DISCOUNT_WRAPPER, flowers),
                GeofenceTransitionService.PERM_PRIVATE, null, null, Activity.RESULT_OK, null, null);
        host.settle();
        Notification notification = notification(FLOWERS + " / ул. Варварка, 14");
        assertEquals("Букет недели", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    // After a reboot the updates start again; a walk turns into stats, updated
    // discounts, the location broadcast and alerts; leaving the code radius marks a code in time.
    @Test
    public void backgroundLocationTurnsIntoStatsDiscountUpdatesAndAlerts() throws Exception {
        signUp();
        host.back();
        // A reboot drops the app's PendingIntents, and with them the location updates.
        PendingIntent.getService(app, 0, new Intent(app, GeofenceTransitionService.class),
                PendingIntent.FLAG_NO_CREATE).cancel();
        // The FLAG_NO_CREATE lookup above returns only an existing PendingIntent, so sign-up must
        // have started the updates. With none, it returns null and cancel throws. The boot
        // broadcast, once settled, must start the updates again.
        assertFalse(StartBackgroundLocationUpdatesService.isBackgroundLocationUpdatesOn(app));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.settle();
        assertTrue(StartBackgroundLocationUpdatesService.isBackgroundLocationUpdatesOn(app));

        at(CAFE);
        // Standing at the cafe enters its code radius and the discount radius of three nearby
        // discounts.
        assertEquals(new HashSet<>(Arrays.asList("EnterCodeRadius 1001", "EnterDiscountRadius 1003",
                "EnterDiscountRadius 1004", "EnterDiscountRadius 1006")), new HashSet<>(stats()));
        Discount cafe = DiscountStorage.get(app).getDiscount(1001);
        // The cafe's discount is no longer new and records a positive last hit in its small
        // radius.
        assertFalse(cafe.isNew());
        assertTrue(cafe.getLastHitInSmallRadius() > 0);
        Intent moved = null;
        // The loop keeps overwriting moved, so the latest location broadcast is the one checked.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (GeofenceTransitionService.ACTION_LOCATION_CHANGED.equals(intent.getAction())) {
                moved = intent;
            }
        }
        Location location = GeofenceTransitionService.extractLocationResult(moved);
        assertEquals(CAFE[0], location.getLatitude(), 1e-9);
        // Four radius entries yield three notifications, because the throttle holds one.
        assertEquals(3, notifications().size());

        notification("Кофейня «Зерно»").contentIntent.send();
        gotCode(host.settle());
        host.back();
        // Moving to the centre leaves the cafe's code radius, which marks the code received there
        // as taken in time.
        at(CENTRE);
        assertTrue(stats().toString(), stats().contains("GetCode 1001 in time"));
    }

    // Stats older than a day go to the three stat scripts and are cleared; newer stay.
    @Test
    public void statsOlderThanADayArePushedAndCleared() throws Exception {
        Activity sales = signUp();
        at(NEAR_FLOWERS);
        // Three stats for 1005 come from here: entering its discount radius, entering its code
        // radius, and opening the card.
        at(AT_FLOWERS);
        banner(sales, "Вы можете получить код").findViewById(R.id.percent_relative_layout_1).performClick();
        host.settle();
        host.back();
        for (Stat stat : StatStorage.get(app).getStats()) { // a day passes
            // Each stored time moves back 86,400,000 ms, that is 24 × 60 × 60 × 1000, one full
            // day.
            stat.setTime(new Date(stat.getTime().getTime() - 86400_000L));
            StatStorage.get(app).updateStat(stat);
        }
        at(CAFE);
        // Three aged stats for 1005 plus four fresh ones from the cafe stop give seven.
        assertEquals(7, stats().size());

        host.launch(); // the main screen clears the stats
        // Each of the three scripts gets discount 1005 at shop 104 once, and only the four fresh
        // cafe stats stay stored.
        assertEquals(Arrays.asList("1005@104"), pushed("statenterdiscount.php"));
        assertEquals(Arrays.asList("1005@104"), pushed("statentercoupon.php"));
        assertEquals(Arrays.asList("1005@104"), pushed("statdiscount.php"));
        assertEquals(new HashSet<>(Arrays.asList("EnterCodeRadius 1001", "EnterDiscountRadius 1003",
                "EnterDiscountRadius 1004", "EnterDiscountRadius 1006")), new HashSet<>(stats()));
    }

    // Rule: above the speed limit the car radii apply.
    @Test
    public void carRadiiApplyAboveTheSpeedLimit() throws Exception {
        signUp();
        host.back();
        // When walking, the flowers shop 1,1 km away lies outside the 500 m range, so nothing is
        // posted.
        at(FAR);
        assertEquals(0, notifications().size());
        host.locate(FAR[0], FAR[1], 20, 0); // 72 km/h
        // At 20 m/s the 1500 m car range covers the 1,1 km, so the discount radius is entered and
        // the alert is posted.
        assertEquals(Arrays.asList("EnterDiscountRadius 1005"), stats());
        notification(FLOWERS);
    }

    // Rule: within an hour of an alert the same discount stays quiet.
    @Test
    public void moratoriumKeepsADiscountQuietForAnHour() throws Exception {
        signUp();
        host.back();
        at(NEAR_FLOWERS);
        // Leaving and coming back within the hour gives no second notification.
        at(FAR);
        at(NEAR_FLOWERS);
        assertEquals(1, notifications().size());

        Discount flowers = DiscountStorage.get(app).getDiscount(1005); // an hour passes
        // 3,601,000 ms is an hour and a second, so the last hit now falls just outside the hour.
        // The update must be stored for the app to see it.
        flowers.setLastHitInBigRadius(flowers.getLastHitInBigRadius() - 3601_000L);
        DiscountStorage.get(app).updateDiscount(flowers);
        at(FAR);
        at(NEAR_FLOWERS);
        assertEquals(2, notifications().size());
    }

    // Rule: past the window the throttle lets alerts through again.
    @Test
    public void throttleHoldsAlertsPastTheCountOnlyWithinItsWindow() throws Exception {
        signUp();
        host.back();
        at(CAFE);
        assertEquals(3, notifications().size());
        // Setting the last notification an hour and a second back puts it outside the window, so
        // the flowers alert passes as a fourth.
        SettingsPreference.setTimeLastNotification(app, System.currentTimeMillis() - 3601_000L);
        at(NEAR_FLOWERS);
        assertEquals(4, notifications().size());
        notification(FLOWERS);
    }
}
