package ru.briravik;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

import ru.briravik.db.models.User;
import ru.briravik.screens.login.LoginActivity;
import ru.briravik.screens.profile.ProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SignUpTest extends AppTest {

    @Test
    public void newUserLandsOnCommonInfoAndCityComesFromLocation() {
        host.locate(55.7558, 37.6173);
        host.launch();
        Activity login = host.locate(55.7558, 37.6173);
        assertTrue(login instanceof LoginActivity);
        assertEquals("Москва", text(login, R.id.city_button));

        ((EditText) view(login, R.id.name_edit_text)).setText("Иван");
        ((EditText) view(login, R.id.email_edit_text)).setText("ivan@example.org");
        Activity profile = click(host, login, R.id.entry_button);
        assertTrue(profile.getClass().getName(), profile instanceof ProfileActivity);
        assertEquals("Иван", User.get(profile).getName());
    }
}
