/*
 * Robolectric tests for the first sign-up step, where the name, email and city are either typed or
 * filled from a VK, Facebook or OK sign-in. The network accounts come from system properties that
 * the sign-in stubs read, and an @After method clears them so no account leaks into the next test.
 * One test shows that entering needs a city found from a location fix, that the licence screen
 * opens with no token, and that a later fix fills the city. The prefill tests sign in, check the
 * name and email on the form, enter, and check the birthday, gender and profession shown on the
 * profile screen.
 */
package ru.briravik;

import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.briravik.db.models.Gender;
import ru.briravik.db.models.User;
import ru.briravik.screens.login.LoginActivity;
import ru.briravik.screens.profile.ProfileActivity;
import ru.briravik.screens.settings.LicenseAgreementActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sign-up step 1, common info: typed or prefilled from VK, Facebook or OK. */
public class SignUpTest extends AppTest {
    /**
     * These properties are JVM-wide, so each one set by a test must be cleared after it.
     */
    private static final String[] ACCOUNTS = {"stubs.vk.account", "stubs.fb.account", "stubs.ok.account"};

    @After
    public void signOut() {
        for (String property : ACCOUNTS) {
            System.clearProperty(property);
        }
    }

    @Test
    public void commonInfoNeedsTheCityFoundFromTheLocation() throws Exception {
        // Moscow coordinates are set before launch, yet the city button still shows the hint right
        // after launch.
        host.locate(55.7558, 37.6173);
        Activity login = host.launch();
        assertTrue(login instanceof LoginActivity);
        assertEquals(login.getString(R.string.city_hint), text(login, R.id.city_button));

        ((EditText) view(login, R.id.name_edit_text)).setText("Иван");
        ((EditText) view(login, R.id.email_edit_text)).setText("ivan@example.org");
        // Entering without a city stays on the login screen and shows the choose_city toast.
        assertTrue(click(host, login, R.id.entry_button) instanceof LoginActivity);
        assertEquals(login.getString(R.string.choose_city), ShadowToast.getTextOfLatestToast());

        // the licence opens before any token, and the city is still found from a fix after it
        assertTrue(User.get(login).getToken().isEmpty());
        Activity licence = click(host, login, R.id.license_agreement_text_view);
        assertTrue(licence instanceof LicenseAgreementActivity);
        assertEquals(serverText("agreement"), text(licence, R.id.license_agreement_text_view));
        assertTrue(host.back() == login);
        // A second fix near Moscow fills the city, and entering then succeeds.
        host.locate(55.80, 37.70);
        assertEquals("Москва", text(login, R.id.city_button));
        Activity profile = click(host, login, R.id.entry_button);
        assertTrue(profile.getClass().getName(), profile instanceof ProfileActivity);
        User user = User.get(profile);
        assertEquals("Иван", user.getName());
        assertEquals("ivan@example.org", user.getEmail());
        // The signed-up user's city is Moscow, which has id 1 in the served data.
        assertEquals(1, user.getCity().getId());
    }

    @Test
    public void prefillFromVk() {
        // VK gives sex 2 and a day.month.year bdate, expected as Gender.M and "01 / 02 / 1990".
        Activity profile = signUpWith(R.id.vk_image_button, "stubs.vk.account", "{\"id\":1,"
                + "\"first_name\":\"Иван\",\"last_name\":\"Петров\",\"email\":\"ivan@vk.example\",\"sex\":2,"
                + "\"bdate\":\"1.2.1990\",\"career\":[{\"position\":\"Инженер\"}]}", "ivan@vk.example");
        assertProfile(profile, "01 / 02 / 1990", Gender.M, "Инженер");
    }

    @Test
    public void prefillFromFacebook() {
        // Facebook's birthday is month/day/year, so "02/01/1990" gives the same "01 / 02 / 1990"
        // as VK's "1.2.1990".
        Activity profile = signUpWith(R.id.fb_image_button, "stubs.fb.account", "{\"id\":\"10001\","
                + "\"first_name\":\"Иван\",\"last_name\":\"Петров\",\"email\":\"ivan@fb.example\",\"gender\":\"male\","
                + "\"birthday\":\"02/01/1990\",\"work\":[{\"position\":{\"name\":\"Инженер\"}}]}", "ivan@fb.example");
        assertProfile(profile, "01 / 02 / 1990", Gender.M, "Инженер");
    }

    @Test
    public void prefillFromOk() {
        // OK gives an ISO birthday and "female", and has no career, so the profession stays empty.
        Activity profile = signUpWith(R.id.ok_image_button, "stubs.ok.account", "{\"uid\":\"570000000001\","
                + "\"first_name\":\"Иван\",\"last_name\":\"Петров\",\"gender\":\"female\",\"birthday\":\"1990-02-01\","
                + "\"email\":\"ivan@ok.example\"}", "ivan@ok.example");
        assertProfile(profile, "01 / 02 / 1990", Gender.F, "");
    }

    @Test
    public void aCancelledSignInLeavesTheForm() {
        host.locate(55.7558, 37.6173);
        Activity login = host.launch();
        ((EditText) view(login, R.id.name_edit_text)).setText("Пётр");
        // No account property is set, so each sign-in is cancelled and the typed name survives,
        // with email still empty.
        for (int button : new int[]{R.id.vk_image_button, R.id.fb_image_button, R.id.ok_image_button}) {
            assertTrue(click(host, login, button) == login);
            assertEquals("Пётр", text(login, R.id.name_edit_text));
            assertEquals("", text(login, R.id.email_edit_text));
        }
    }

    @Test
    public void aFailedFacebookProfileRequestLeavesTheForm() {
        // An account without email: the first click signs in and is expected to stay on the login
        // screen.
        System.setProperty("stubs.fb.account", "{\"id\":\"10001\",\"first_name\":\"Иван\",\"last_name\":\"Петров\"}");
        host.locate(55.7558, 37.6173);
        Activity login = host.launch();
        assertTrue(click(host, login, R.id.fb_image_button) == login);
        ((EditText) view(login, R.id.name_edit_text)).setText("Пётр");
        // FacebookActivity.account() now returns null, so GraphRequest answers with null JSON even
        // though the token is still current.
        System.clearProperty("stubs.fb.account"); // still signed in, but the next profile request fails

        assertTrue(click(host, login, R.id.fb_image_button) == login);
        // The failed profile request leaves the typed name in place.
        assertEquals("Пётр", text(login, R.id.name_edit_text));
    }

    /** Signs in as the account with the network's button, checks the form, and enters. */
    private Activity signUpWith(int button, String property, String account, String email) {
        System.setProperty(property, account);
        host.locate(55.7558, 37.6173);
        Activity login = host.launch();
        host.locate(55.7558, 37.6173);
        assertTrue(click(host, login, button) == login);
        // The name field joins first_name and last_name with a space.
        assertEquals("Иван Петров", text(login, R.id.name_edit_text));
        assertEquals(email, text(login, R.id.email_edit_text));
        // Returns the activity that entry leads to, which assertProfile expects to be
        // ProfileActivity.
        return click(host, login, R.id.entry_button);
    }

    private static void assertProfile(Activity profile, String birthday, Gender gender, String profession) {
        assertTrue(profile.getClass().getName(), profile instanceof ProfileActivity);
        assertEquals(birthday, text(profile, R.id.date_edit_text));
        assertEquals(gender, User.get(profile).getGender());
        assertEquals(profession, text(profile, R.id.profession_edit_text));
    }
}
