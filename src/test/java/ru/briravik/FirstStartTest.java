/*
 * Checks the first data load, once after sign-up and again after a city change. The first test
 * lands on the sales screen and inspects the push registration, the stored shops and discounts,
 * the walking range and the two scheduled alarms. The second moves the device to Казань, fires the
 * ChangeCityService alarm and expects storage to hold that city's data only. shops and discounts
 * reduce storage to sorted id sets, so assertions compare fixed strings.
 */
package ru.briravik;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import ru.briravik.authorization.Authorization;
import ru.briravik.db.models.Discount;
import ru.briravik.db.models.Shop;
import ru.briravik.db.models.User;
import ru.briravik.db.storages.DiscountStorage;
import ru.briravik.db.storages.RangesPreference;
import ru.briravik.db.storages.SettingsPreference;
import ru.briravik.db.storages.ShopStorage;
import ru.briravik.screens.sales.SalesActivity;
import ru.briravik.services.ChangeCityService;
import ru.briravik.services.DiscountPollService;
import ru.briravik.services.FirstStartService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first data load: at sign-up (FirstStartActivity) and after a city change (FirstStartService). */
public class FirstStartTest extends AppTest {
    /**
     * This field is initialised as JUnit builds the instance for each test, so every test reads
     * the application of its own run.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartLoadsTheCityAndOpensTheSalesScreen() throws Exception {
        Activity sales = signUp();
        assertTrue(sales.getClass().getName(), sales instanceof SalesActivity);

        String pushToken = SettingsPreference.getPushToken(app);
        assertFalse(pushToken.isEmpty());
        // The last registerpush.php body carries the saved push token and a device id of 16
        // lowercase hex digits.
        JSONObject push = last(server.posted("registerpush.php"));
        assertEquals(pushToken, push.getString("device_token"));
        assertTrue(push.getString("device").matches("[0-9a-f]{16}"));
        assertFalse(User.get(app).getToken().isEmpty());
        assertEquals("[101, 102, 103, 104, 105]", shops().toString());
        assertEquals("[1001, 1002, 1003, 1004, 1005, 1006, 1008]", discounts().toString());
        // A delta of 0 demands the exact range value.
        assertEquals(500, RangesPreference.getWalkDiscountRange(app), 0);
        assertTrue(DiscountPollService.isServiceAlarmOn(app));
        assertTrue(ChangeCityService.isServiceAlarmOn(app));
    }

    @Test
    public void firstStartServiceLoadsTheNewCityAfterACityChange() throws Exception {
        signUp();
        host.back();
        // Latitude comes first, and these are Казань's coordinates, so the nearest city becomes
        // Казань.
        host.locate(55.7963, 49.1088);
        host.fireAlarms(ChangeCityService.class);

        assertEquals("Казань", User.get(app).getCity().getTitle());
        // The new ids replace the old ones entirely: none of the shops or discounts stored at
        // sign-up remain.
        assertEquals("[301, 302, 303]", shops().toString());
        assertEquals("[3001, 3002, 3003]", discounts().toString());
        assertEquals(Authorization.get(app).getAuthorizedState(), Authorization.get(app).getAuthorizationState());
        List<String> actions = new ArrayList<>();
        // Robolectric records every broadcast the application sent, and the load must have
        // announced that it finished.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        assertTrue(actions.toString(), actions.contains(FirstStartService.ACTION_FIRST_LOADING_DONE));
        // The first-loading flag reads false again once the load is done.
        assertFalse(SettingsPreference.firstLoadingAlreadyStart(app));
    }

    /**
     * TreeSet sorts the ids in ascending order, so toString gives a stable string such as "[101,
     * 102]".
     */
    private Set<Integer> shops() {
        Set<Integer> ids = new TreeSet<>();
        for (Shop shop : ShopStorage.get(app).getShops()) {
            ids.add(shop.getId());
        }
        return ids;
    }

    private Set<Integer> discounts() {
        Set<Integer> ids = new TreeSet<>();
        for (Discount discount : DiscountStorage.get(app).getDiscounts()) {
            ids.add(discount.getId());
        }
        return ids;
    }

    /**
     * Takes the most recent post. An empty list makes get(-1) throw, which fails the test.
     */
    private static JSONObject last(List<JSONObject> posted) {
        return posted.get(posted.size() - 1);
    }
}
