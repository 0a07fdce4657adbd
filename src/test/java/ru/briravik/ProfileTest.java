/*
 * Drives the profile screen through the test host in two ways: at sign-up, where picks and typed
 * input lead on to the interests screen and are saved on the user, and from settings, where
 * confirming posts the profile to token.php and shows a toast. Each pick goes through the picker
 * activity and back via pick. Typed fields go through type, one character per edit, so the field's
 * formatting reacts as to a keyboard. Two tests hold the server's replies with holdRequests and
 * release them later, checking what the screen shows meanwhile and that a late token is still
 * stored.
 */
package ru.briravik;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ru.briravik.common.PickerActivity;
import ru.briravik.db.models.Gender;
import ru.briravik.db.models.User;
import ru.briravik.screens.interests.InterestsActivity;
import ru.briravik.screens.profile.ProfileActivity;
import ru.briravik.screens.settings.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The profile (about info) at sign-up and from settings. */
public class ProfileTest extends AppTest {

    @Test
    public void profileAtSignUpTakesPickersAndMasksAndMovesOnToInterests() {
        host.locate(55.7558, 37.6173);
        host.launch();
        Activity profile = click(host, host.locate(55.7558, 37.6173), R.id.entry_button);
        assertTrue(profile instanceof ProfileActivity);

        // The row given to pick is the child index in the picker's list, and in these cases the
        // stored id is one higher: education row 3 gives id 4, car row 1 gives id 2, travel row 2
        // gives id 3.
        assertEquals("Высшее", pick(profile, R.id.education_button, 3));
        assertEquals("Женский", pick(profile, R.id.gender_button, 1));
        assertEquals("Есть автомобиль", pick(profile, R.id.having_car_button, 1));
        assertEquals("Раз в неделю", pick(profile, R.id.visiting_restaurant_button, 1));
        assertEquals("Чаще двух раз в год", pick(profile, R.id.traveling_button, 2));
        assertEquals("Квартира", pick(profile, R.id.having_property_button, 1));
        // Ten bare digits are typed; the user ends up with the formatted "+7 900 123 45 67", and
        // the date digits "01021990" become "01 / 02 / 1990".
        type(profile, R.id.phone_edit_text, "9001234567");
        type(profile, R.id.date_edit_text, "01021990");

        // At sign-up, saving must move on to the interests screen; the saved user is then read
        // back through the profile activity as a context.
        assertTrue(click(host, profile, R.id.save_button) instanceof InterestsActivity);
        User user = User.get(profile);
        assertEquals(4, user.getEducation().getId());
        assertEquals(Gender.F, user.getGender());
        assertEquals(2, user.getHavingCar().getId());
        assertEquals(2, user.getVisitingRestaurant().getId());
        assertEquals(3, user.getTraveling().getId());
        assertEquals(2, user.getHavingProperty().getId());
        assertEquals("+7 900 123 45 67", user.getPhone());
        assertEquals("01 / 02 / 1990", user.getBirthDate());
    }

    @Test
    public void profileFromSettingsSendsTheTokenRequestAndSaysSo() throws Exception {
        // The settings row percent_relative_layout_5 is the one that opens the profile, as the
        // next assertion checks.
        Activity settings = click(host, signUp(), R.id.settings_image_button);
        assertTrue(settings instanceof SettingsActivity);
        Activity profile = click(host, settings, R.id.percent_relative_layout_5);
        assertTrue(profile instanceof ProfileActivity);

        type(profile, R.id.phone_edit_text, "9001234567");
        ((EditText) view(profile, R.id.profession_edit_text)).setText("Инженер");
        assertEquals("Квартира", pick(profile, R.id.having_property_button, 1));
        // Posts counted before the confirm, so earlier sign-up posts don't matter; the new request
        // is the one at index sent.
        int sent = server.posted("token.php").size();
        // Confirming from settings keeps the same profile activity in front, unlike the move to
        // interests at sign-up.
        assertTrue(click(host, profile, R.id.check_button_wrapper) == profile);

        List<JSONObject> posted = server.posted("token.php");
        assertEquals(sent + 1, posted.size());
        JSONObject body = posted.get(sent);
        // The posted phone is digits only, with the leading 7 kept: "+7 900 123 45 67" is sent as
        // "79001234567".
        assertEquals("79001234567", body.getString("phone"));
        assertEquals("Инженер", body.getString("profession"));
        // Row 1 of the property picker is posted as id 2, the same mapping as at sign-up.
        assertEquals(2, body.getInt("having_property_id"));
        assertEquals(profile.getString(R.string.profile_updated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsStoredAndPickedValuesWhileTheDictionariesLoad() throws Exception {
        Activity settings = click(host, signUp(), R.id.settings_image_button);
        Activity profile = click(host, settings, R.id.percent_relative_layout_5);
        assertEquals("Высшее", pick(profile, R.id.education_button, 3));
        // The first visit stores education through a confirm before going back to settings.
        click(host, profile, R.id.check_button_wrapper);
        host.back();

        // From here requests wait until replies.run(), so the reopened profile must show the
        // stored education, and take a new pick, before the dictionaries answer.
        Runnable replies = holdRequests();
        profile = click(host, settings, R.id.percent_relative_layout_5);
        assertEquals("Высшее", text(profile, R.id.education_button));
        assertEquals("Квартира", pick(profile, R.id.having_property_button, 1));
        // Releasing the replies must overwrite neither the stored value nor the one picked while
        // waiting.
        replies.run();
        assertEquals("Высшее", text(profile, R.id.education_button));
        assertEquals("Квартира", text(profile, R.id.having_property_button));
    }

    @Test
    public void profileLeftBeforeTheRepliesKeepsTheNewToken() throws Exception {
        Activity settings = click(host, signUp(), R.id.settings_image_button);
        // Token read before the confirm's request is held, to compare after its late reply.
        String token = User.get(settings).getToken();
        Runnable replies = holdRequests();
        Activity profile = click(host, settings, R.id.percent_relative_layout_5);
        click(host, profile, R.id.check_button_wrapper);
        // Back returns to the same settings activity while the token request still has no reply.
        assertEquals(settings, host.back());

        replies.run();
        // The reply arrives after its screen is gone and still replaces the stored token.
        assertNotEquals(token, User.get(settings).getToken());
    }

    /** Opens the picker of the button, taps the row and confirms; returns the button's text. */
    private String pick(Activity profile, int button, int row) {
        // Each button must open a PickerActivity; the assertion fails early if a button opens
        // something else.
        Activity picker = click(host, profile, button);
        assertTrue(picker instanceof PickerActivity);
        RecyclerView list = view(picker, R.id.picker_recycler_view);
        list.getChildAt(row).performClick();
        // settle lets the row click take effect before the check mark is read.
        host.settle();
        assertEquals(View.VISIBLE, list.getChildAt(row).findViewById(R.id.check_image_view).getVisibility());
        // Confirming returns to the same profile activity, so the button text read next reflects
        // the pick.
        assertTrue(click(host, picker, R.id.check_button_wrapper) == profile);
        return text(profile, button);
    }

    /** Types the characters one by one at the caret, as a keyboard does. */
    private static void type(Activity activity, int id, String chars) {
        EditText field = view(activity, id);
        field.requestFocus();
        // Inserting at selectionEnd one character at a time gives any listener on the field one
        // change per keystroke, where setText would give the whole string at once.
        for (char c : chars.toCharArray()) {
            field.getText().insert(field.getSelectionEnd(), String.valueOf(c));
        }
    }
}
