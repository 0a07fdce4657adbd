/*
 * Checks the app's background work after a user has signed up: alarms fired through the Host for
 * DiscountPollService and ChangeCityService, the push token service, the boot broadcast, location
 * updates and a request retried after the server forgets tokens. Each test edits the server's data
 * with server.change or stops the server, triggers the job, then uses await to let the main looper
 * and the app's threads run until a visible result holds, most often a card text in the strip. The
 * helpers read alarms through ShadowAlarmManager and rebuild card texts straight from the strip's
 * adapter.
 */
package ru.briravik;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.briravik.db.models.User;
import ru.briravik.db.storages.CategoryStorage;
import ru.briravik.db.storages.CityStorage;
import ru.briravik.db.storages.RangesPreference;
import ru.briravik.db.storages.SettingsPreference;
import ru.briravik.network.RequestApi;
import ru.briravik.screens.sales.SalesActivity;
import ru.briravik.services.ChangeCityService;
import ru.briravik.services.DiscountPollService;
import ru.briravik.services.GeofenceTransitionService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background jobs: discount poll, automatic city change, push token, boot, location, token refresh. */
public class BackgroundTest extends AppTest {
    private static final double[] MOSCOW = {55.7558, 37.6173};
    private static final double[] KAZAN = {55.7963, 49.1088};
    /**
     * Milliseconds in a minute, used for the age of fixes and for alarm intervals.
     */
    private static final long MINUTE = 60 * 1000;
    private static final String MOSCOW_CARD = "Скидка 20% на любой кофе";
    private static final String KAZAN_CARD = "Чак-чак со скидкой 10%";

    private final Application app = RuntimeEnvironment.getApplication();

    // ---- jobs ----

    @Test
    public void discountPollLoadsWhatIsNewAndTheMainScreenReloads() throws Exception {
        Activity sales = signUpWithCards();
        addShopWithDiscount("Сыр недели");
        // The same time_last_update goes on dictionaries, ranges and locations along with one new
        // entry in each, and each entry is looked up after the poll.
        server.change(data -> {
            data.getJSONObject("dictionaries").put("time_last_update", 1717500000L).getJSONArray("category_items")
                    .put(new JSONObject().put("id", 99).put("title", "Сыроварни").put("group_id", "1"));
            data.getJSONObject("ranges").put("time_last_update", 1717500000L).put("walk_discount_range", 700);
            data.getJSONObject("locations").put("time_last_update", 1717500000L).getJSONArray("items")
                    .put(new JSONObject().put("id", 4).put("title", "Тверь").put("geo", new JSONArray("[56.8587, 35.9176]")));
        });

        // Runs what the poll alarm would start; the strip of the SalesActivity already open is
        // then awaited, not a new screen.
        host.fireAlarms(DiscountPollService.class);

        await(() -> cards(sales).contains("Сыр недели"));
        assertNotNull(CategoryStorage.get(app).getCategory(99));
        // Delta 0 because the range comes back as a floating value and 700 must match exactly.
        assertEquals(700, RangesPreference.getWalkDiscountRange(app), 0);
        assertNotNull(CityStorage.get(app).findCityForTitle("Тверь"));
    }

    @Test
    public void cityChangeInFrontReloadsTheMainScreenForTheNewCity() throws Exception {
        signUpWithCards();
        // The fourth argument is the fix's age: one minute here, against ten minutes in the test
        // where the city does not change.
        host.locate(KAZAN[0], KAZAN[1], 0, MINUTE);

        host.fireAlarms(ChangeCityService.class);

        // host.front() is read on every check, so a SalesActivity that replaces the old one also
        // satisfies it.
        Activity sales = await(() -> host.front() instanceof SalesActivity && cards(host.front()).contains(KAZAN_CARD));
        assertEquals("Казань", User.get(app).getCity().getTitle());
        assertFalse(cards(sales).contains(MOSCOW_CARD));
    }

    @Test
    public void pushTokenIsStoredAtStartAndSentForASignedUpUser() throws Exception {
        host.settle(); // the app's start: the push stand-in makes a token and tells the app's service
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, SettingsPreference.getPushToken(app));
        // Before sign-up the token is only stored locally; nothing is posted.
        assertTrue(server.posted("registerpush.php").isEmpty());
        signUpWithCards();
        // The count after sign-up is the baseline, so the token event must add exactly one more
        // post.
        int sent = server.posted("registerpush.php").size();

        // Firebase's token event, to the service that the manifest declares for it
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        // resolveService returns the service the manifest registers for this action, or null if
        // none is declared, which would fail on the next line.
        ResolveInfo service = app.getPackageManager().resolveService(event, 0);
        app.startService(event.setClassName(app, service.serviceInfo.name));
        host.settle();

        List<JSONObject> posted = server.posted("registerpush.php");
        assertEquals(sent + 1, posted.size());
        assertEquals(token, posted.get(sent).getString("device_token"));
    }

    @Test
    public void bootRestoresTheAlarms() throws Exception {
        signUpWithCards();
        // Leaving first means no activity of the app is running when the device restarts.
        leaveApp();

        reboot();

        // Exactly one alarm per service shows that boot arms each again, once.
        assertEquals(1, alarms(DiscountPollService.class).size());
        assertEquals(1, alarms(ChangeCityService.class).size());
    }

    @Test
    public void locationSwitchedBackOnRestartsBackgroundLocation() throws Exception {
        signUpWithCards();
        leaveApp();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers off, so no location source is left when the reboot runs.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        reboot(); // with location off, the background location cannot start

        host.locate(MOSCOW[0], MOSCOW[1]); // location switched back on
        // Only the second fix is checked: its longitude, 49.1088, must be the stored last known
        // one within 1e-6.
        host.locate(KAZAN[0], KAZAN[1]);

        assertEquals(KAZAN[1], SettingsPreference.getLastKnownLocation(app).getLongitude(), 1e-6);
    }

    @Test
    public void requestWithAForgottenTokenGetsANewOneAndIsResent() throws Exception {
        Activity sales = signUpWithCards();
        String token = User.get(app).getToken();
        // After this the server rejects the user's token, so the poll's request can only bring the
        // new card after a new token is fetched and the request is sent again.
        server.forgetTokens();
        addShopWithDiscount("Сыр недели");

        host.fireAlarms(DiscountPollService.class);

        await(() -> cards(sales).contains("Сыр недели"));
        // A different token shows the refresh took place, not only that the card arrived.
        assertNotEquals(token, User.get(app).getToken());
    }

    // ---- rules ----

    @Test
    public void aFixOlderThanFiveMinutesDoesNotChangeTheCity() throws Exception {
        signUpWithCards();
        // Ten minutes old, so the fired check leaves the city as Moscow and the main screen in
        // front.
        host.locate(KAZAN[0], KAZAN[1], 0, 10 * MINUTE);

        host.fireAlarms(ChangeCityService.class);

        assertEquals("Москва", User.get(app).getCity().getTitle());
        assertTrue(host.front() instanceof SalesActivity);
    }

    @Test
    public void firedAlarmsAreArmedAgainEvenWhenTheirRunFails() throws Exception {
        signUpWithCards(); // no fix is stored yet: the city check ends early
        server.stop(); // the poll's request fails

        host.fireAlarms(DiscountPollService.class);
        host.fireAlarms(ChangeCityService.class);

        // Each alarm must be armed again exactly once at its own interval: 7 minutes for the poll,
        // 5 for the city check.
        assertArmedIn(DiscountPollService.class, 7 * MINUTE);
        assertArmedIn(ChangeCityService.class, 5 * MINUTE);
    }

    @Test
    public void aTokenRefreshFromAWorkerThreadCallsBackOnceWithTheSecondAnswer() throws Exception {
        signUpWithCards();
        server.forgetTokens();
        // Synchronized because the callback may run on the worker thread rather than the test
        // thread.
        List<String> answers = Collections.synchronizedList(new ArrayList<String>());

        Thread worker = new Thread(() -> RequestApi.getInfoAbout(result -> answers.add(result.getText())).executeSync());
        worker.start();
        worker.join();
        host.settle(); // the refresh is handed to the main thread

        // Exactly one non-empty answer shows the callback ran once, with the reply to the resent
        // request.
        assertEquals(1, answers.size());
        assertFalse(answers.get(0).isEmpty());
    }

    @Test
    public void anAsyncRequestThatFailsStillCallsBack() throws Exception {
        signUpWithCards();
        // With the server stopped the request cannot connect; the callback must still get a
        // result, with empty text.
        server.stop();
        List<String> answers = new ArrayList<>();

        RequestApi.getInfoAbout(result -> answers.add(result.getText())).executeAsync();

        await(() -> answers.size() == 1);
        assertEquals("", answers.get(0));
    }

    // ---- helpers ----

    /** Signs up as a new user does and waits for the card strip to fill. */
    private Activity signUpWithCards() throws InterruptedException {
        signUp();
        // Sign-up ends on SalesActivity, but its cards arrive later, so the strip is awaited on
        // its own.
        return await(() -> !cards(host.front()).isEmpty());
    }

    /** The texts of the card strip's cards. */
    @SuppressWarnings("unchecked")
    private static List<String> cards(Activity sales) {
        RecyclerView strip = view(sales, R.id.card_recycler_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = strip.getAdapter();
        List<String> texts = new ArrayList<>();
        // The null check sits in the loop condition, so a strip with no adapter yet gives an empty
        // list.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Each position is bound into a fresh holder, so items not laid out on screen are read
            // too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(strip, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(R.id.description_text_view)).getText().toString());
        }
        return texts;
    }

    /** A new shop in Moscow with a new flagman discount, both newer than what the app holds. */
    private void addShopWithDiscount(String anons) throws Exception {
        server.change(data -> {
            // Store 106 in location 1; the new discount below points at it through store_ids.
            data.getJSONArray("stores").put(new JSONObject().put("id", 106).put("location_id", 1)
                    .put("name", "Сырная лавка").put("address", "ул. Петровка, 3")
                    .put("geo", new JSONArray("[55.7640, 37.6180]")).put("time_last_update", 1717500000L));
            // The first discount is copied through its JSON text, so the new one keeps the same
            // fields, with only id, store_ids, anons and time_last_update changed.
            data.getJSONArray("discounts").put(new JSONObject(data.getJSONArray("discounts").getJSONObject(0).toString())
                    .put("id", 1009).put("store_ids", new JSONArray("[106]")).put("anons", anons)
                    .put("time_last_update", 1717500000L));
        });
    }

    /** Presses back until no screen of the app is left. */
    private void leaveApp() {
        // At most ten presses, so a screen that ignores back cannot loop forever; the assert then
        // fails instead.
        for (int i = 0; i < 10 && host.front() != null; i++) {
            host.back();
        }
        assertNull(host.front());
    }

    /** A restart of the device: the app's alarms and PendingIntents are gone, then BOOT_COMPLETED goes out. */
    private void reboot() throws Exception {
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (Class<?> service : Arrays.asList(DiscountPollService.class, ChangeCityService.class,
                GeofenceTransitionService.class)) {
            // FLAG_NO_CREATE returns only an existing PendingIntent with request code 0 and an
            // equal Intent, else null, so the assert checks each service was armed before the
            // reboot.
            PendingIntent pending = PendingIntent.getService(app, 0, new Intent(app, service), PendingIntent.FLAG_NO_CREATE);
            assertNotNull(pending);
            // Both the alarm and the PendingIntent are cancelled, so whatever handles the boot has
            // to create them afresh.
            manager.cancel(pending);
            pending.cancel();
        }
        // The broadcast reaches the app's receivers for BOOT_COMPLETED, and settle lets them run.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.settle();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms(Class<?> service) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // An alarm belongs to a service when the saved intent of its PendingIntent names that
            // class.
            if (service.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    private void assertArmedIn(Class<?> service, long interval) {
        List<ShadowAlarmManager.ScheduledAlarm> armed = alarms(service);
        assertEquals(1, armed.size());
        // The time left must lie in (interval − 1 minute, interval]: for the 7-minute poll, more
        // than 6 and at most 7 minutes from now, which allows for time passed since arming.
        long in = armed.get(0).triggerAtTime - System.currentTimeMillis();
        assertTrue(service.getSimpleName() + " in " + in, in > interval - MINUTE && in <= interval);
    }
}
