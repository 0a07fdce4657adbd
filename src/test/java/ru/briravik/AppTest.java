package ru.briravik;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.vk.sdk.VKAccessToken;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.briravik.authorization.Authorization;
import ru.briravik.db.BriraVikBaseHelper;
import ru.briravik.db.models.User;
import ru.briravik.db.storages.CategoryStorage;
import ru.briravik.db.storages.CityStorage;
import ru.briravik.db.storages.CodeStorage;
import ru.briravik.db.storages.DiscountStorage;
import ru.briravik.db.storages.EducationStorage;
import ru.briravik.db.storages.HavingCarStorage;
import ru.briravik.db.storages.HavingPropertyStorage;
import ru.briravik.db.storages.IncreaseStorage;
import ru.briravik.db.storages.ShopStorage;
import ru.briravik.db.storages.SpecificDiscountStorage;
import ru.briravik.db.storages.StatStorage;
import ru.briravik.db.storages.TravelingStorage;
import ru.briravik.db.storages.VisitingRestaurantStorage;
import ru.briravik.screens.sales.SalesActivity;
import ru.briravik.start.Host;
import ru.ok.android.sdk.Odnoklassniki;
import stub.api.ApiServer;

import static org.junit.Assert.assertTrue;

/**
 * Runs the app under Robolectric against the API stand-in, with the Host driving what Android
 * would. The app's singletons (and the sign-in stand-ins' sessions) outlive a Robolectric test, so
 * each test starts them afresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public abstract class AppTest {
    private static final Class<?>[] SINGLETONS = {Authorization.class, User.class, BriraVikBaseHelper.class,
            CategoryStorage.class, CityStorage.class, CodeStorage.class, DiscountStorage.class,
            EducationStorage.class, HavingCarStorage.class, HavingPropertyStorage.class, IncreaseStorage.class,
            ShopStorage.class, SpecificDiscountStorage.class, StatStorage.class, TravelingStorage.class,
            VisitingRestaurantStorage.class, VKAccessToken.class, AccessToken.class, Odnoklassniki.class};

    protected ApiServer server;
    protected Host host;

    @Before
    public void startApp() throws Exception {
        dropSingletons();
        server = ApiServer.start(0);
        System.setProperty("ru.briravik.api.endpoint", server.endpoint());
        host = new Host();
    }

    /** As a new process: the app's singletons and the Host's screens go, what is stored stays. */
    protected void restartProcess() throws Exception {
        dropSingletons();
        host = new Host();
    }

    private static void dropSingletons() throws IllegalAccessException {
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A new user's real sign-up at the given place: common info (name, e-mail, the city from the
     * location), profile and interests "not now", then the first load, up to the main screen.
     */
    protected Activity signUpAt(double latitude, double longitude) throws InterruptedException {
        host.locate(latitude, longitude);
        host.launch();
        Activity login = host.locate(latitude, longitude);
        ((EditText) view(login, R.id.name_edit_text)).setText("Иван");
        ((EditText) view(login, R.id.email_edit_text)).setText("ivan@example.org");
        click(host, login, R.id.entry_button);
        click(host, host.front(), R.id.not_no_button);
        click(host, host.front(), R.id.not_no_button);
        return await(() -> host.front() instanceof SalesActivity);
    }

    /** The same in the centre of Moscow. */
    protected Activity signUp() throws InterruptedException {
        return signUpAt(55.7558, 37.6173);
    }

    /**
     * Settles until the check holds, giving the app's own threads (the first load, the map's data
     * load) up to ten seconds; returns the activity in front.
     */
    protected Activity await(BooleanSupplier check) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        host.settle();
        while (!check.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            host.settle();
        }
        assertTrue("not reached in time: " + host.front(), check.getAsBoolean());
        return host.front();
    }

    /** A text of the server's data file, as the stand-in sends it. */
    protected static String serverText(String key) throws Exception {
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/api-data.json")), StandardCharsets.UTF_8);
        return new JSONObject(data).getJSONObject("texts").getString(key);
    }

    /**
     * Holds the app's requests (its AsyncTasks) back, as a slow network would, until the returned
     * Runnable sends them and lets their replies through.
     */
    protected Runnable holdRequests() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return () -> {
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            held.forEach(Runnable::run);
            host.settle();
        };
    }

    protected static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static Activity click(Host host, Activity activity, int id) {
        activity.findViewById(id).performClick();
        return host.settle();
    }
}
