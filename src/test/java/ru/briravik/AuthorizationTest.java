/*
 * Drives the sign-up flow of Authorization directly, with no screens, and reads the current step
 * as the simple class name of getAuthorizationState. The first test calls each step's method both
 * in and out of turn and checks, through User, that only the current step stores its input and
 * moves on. The second uses restartProcess to show that the step is read back from default
 * SharedPreferences under auth_state.
 */
package ru.briravik;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import ru.briravik.authorization.Authorization;
import ru.briravik.db.models.Category;
import ru.briravik.db.models.City;
import ru.briravik.db.models.Gender;
import ru.briravik.db.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The sign-up state machine: each step takes only its own input and moves to the next. */
public class AuthorizationTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void eachStepTakesOnlyItsOwnInputAndMovesOn() {
        Authorization auth = Authorization.get(app);
        // The gender is set before the first step so the later check that it is still F shows that
        // accepting common info does not overwrite it.
        User.get(app).setGender(Gender.F).apply();
        assertEquals("CommonInfoState", step(auth));
        // skip and authorized in the first step must leave it as it is, as the assert after the
        // refused fill confirms.
        auth.skip();
        auth.authorized();
        // Without a city the common info is refused: false comes back, the step stays and the name
        // is not stored.
        assertFalse(auth.fillCommonInfo("Иван", null, "ivan@example.org", null, null, null, null));
        assertEquals("CommonInfoState", step(auth));
        assertEquals("", User.get(app).getName());

        assertTrue(auth.fillCommonInfo("Иван", city(), "ivan@example.org", "01 / 02 / 1990", null, null, null));
        assertEquals("AboutInfoState", step(auth));
        assertEquals("Иван", User.get(app).getName());
        assertEquals("01 / 02 / 1990", User.get(app).getBirthDate());
        assertEquals(Gender.F, User.get(app).getGender());
        // In AboutInfoState common info is refused, and neither interests nor authorized move the
        // step.
        assertFalse(auth.fillCommonInfo("Пётр", city(), "", null, null, null, null));
        auth.fillInterests(Collections.<Category>emptyList());
        auth.authorized();
        assertEquals("AboutInfoState", step(auth));

        auth.skip();
        assertEquals("InterestsState", step(auth));
        // About info given in InterestsState is not stored: the name stays Иван.
        auth.fillAboutInfo("Пётр", "", Gender.M, "", "", "", null, null, null, null, null);
        assertEquals("Иван", User.get(app).getName());
        auth.fillInterests(Arrays.asList(new Category(11, "1", "Кофейни")));
        assertEquals("FirstStartState", step(auth));
        assertEquals(11, User.get(app).getFilterCategories().get(0).getId());

        // FirstStartState ignores skip; only authorized moves it on.
        auth.skip();
        assertEquals("FirstStartState", step(auth));
        auth.authorized();
        assertEquals("AuthorizedState", step(auth));
        auth.skip();
        // Once authorized, a later fill returns false and the step stays AuthorizedState.
        assertFalse(auth.fillCommonInfo("Пётр", city(), "", null, null, null, null));
        assertEquals("AuthorizedState", step(auth));
    }

    @Test
    public void theSavedStepOutlivesTheProcessAndAnUnknownOneFallsBack() throws Exception {
        Authorization auth = Authorization.get(app);
        // An empty e-mail with a city is accepted here, since the step reached after the restart
        // is InterestsState.
        auth.fillCommonInfo("Иван", city(), "", null, null, null, null);
        auth.fillAboutInfo("Иван", "", Gender.M, "", "", "", null, null, null, null, null);
        restartProcess();
        assertEquals("InterestsState", step(Authorization.get(app)));

        // An unrecognised saved value makes the next Authorization start again at CommonInfoState.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("auth_state", "gone").apply();
        restartProcess();
        assertEquals("CommonInfoState", step(Authorization.get(app)));
    }

    private static String step(Authorization auth) {
        return auth.getAuthorizationState().getClass().getSimpleName();
    }

    private static City city() {
        City city = new City();
        city.setId(1);
        city.setTitle("Москва");
        return city;
    }
}
