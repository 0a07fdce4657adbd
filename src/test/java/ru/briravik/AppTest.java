package ru.briravik;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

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
import ru.briravik.start.Host;
import stub.api.ApiServer;

/**
 * Runs the app under Robolectric against the API stand-in, with the Host driving what Android
 * would. The app's singletons outlive a Robolectric test, so each test starts them afresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public abstract class AppTest {
    private static final Class<?>[] SINGLETONS = {Authorization.class, User.class, BriraVikBaseHelper.class, CategoryStorage.class,
            CityStorage.class, CodeStorage.class, DiscountStorage.class, EducationStorage.class,
            HavingCarStorage.class, HavingPropertyStorage.class, IncreaseStorage.class, ShopStorage.class,
            SpecificDiscountStorage.class, StatStorage.class, TravelingStorage.class,
            VisitingRestaurantStorage.class};

    protected ApiServer server;
    protected Host host;

    @Before
    public void startApp() throws Exception {
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        server = ApiServer.start(0);
        System.setProperty("ru.briravik.api.endpoint", server.endpoint());
        host = new Host();
    }

    @After
    public void stopServer() {
        server.stop();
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
