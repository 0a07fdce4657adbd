/*
 * Checks city choice three ways: the picker opened from the login screen, the title filter behind
 * its search field, and the nearest-city lookup. The picker test drives activities through host
 * and follows the chosen city into the saved user after entry. The other two tests call
 * CityTitleFilter and CityUtils directly on City objects built by city.
 */
package ru.briravik;

import android.app.Activity;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.briravik.db.models.City;
import ru.briravik.db.models.User;
import ru.briravik.db.storages.CityStorage;
import ru.briravik.db.utils.CityTitleFilter;
import ru.briravik.db.utils.CityUtils;
import ru.briravik.screens.city.CityActivity;
import ru.briravik.screens.profile.ProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The city picker and the rules it and the location lookup rest on. */
public class CityTest extends AppTest {

    @Test
    public void pickerListsRefreshedCitiesFiltersThemAndReturnsTheChoice() {
        // This city is stored before launch, yet it is absent from the rows asserted below, so the
        // picker shows refreshed cities rather than this stored one.
        CityStorage.get(RuntimeEnvironment.getApplication()).addCity(city(9, "Старгород", 0, 0));
        Activity login = host.launch();
        assertEquals(login.getString(R.string.city_hint), text(login, R.id.city_button));

        login.findViewById(R.id.city_button).performClick();
        Activity picker = host.settle();
        assertTrue(picker instanceof CityActivity);
        assertEquals(Arrays.asList("Казань", "Москва", "Санкт-Петербург"), rows(picker));

        ((EditText) view(picker, R.id.search_edit_text)).setText("ПЕТ");
        // Upper-case "ПЕТ" still keeps "Санкт-Петербург", so the search ignores case. Settling
        // redraws the list before rows reads it.
        host.settle();
        assertEquals(Arrays.asList("Санкт-Петербург"), rows(picker));
        ((RecyclerView) view(picker, R.id.city_recycler_view)).getChildAt(0).performClick();
        // Tapping the one remaining row picks it. Confirming returns to the same login instance,
        // compared with == rather than by type.
        assertTrue(click(host, picker, R.id.check_button_wrapper) == login);
        assertEquals("Санкт-Петербург", text(login, R.id.city_button));

        Activity profile = click(host, login, R.id.entry_button);
        assertTrue(profile instanceof ProfileActivity);
        assertEquals(2, User.get(profile).getCity().getId());
    }

    @Test
    public void titleFilterIsALiteralCaseInsensitiveSubstring() {
        City city = city(2, "Санкт-Петербург", 0, 0);
        // "т-пЕт" matches across the hyphen in mixed case. "С.нкт" and "^С" fail, so dot and caret
        // are plain characters here, not regular-expression syntax.
        assertTrue(new CityTitleFilter("").apply(city));
        assertTrue(new CityTitleFilter("т-пЕт").apply(city));
        assertTrue(new CityTitleFilter("бург").apply(city));
        assertFalse(new CityTitleFilter("С.нкт").apply(city));
        assertFalse(new CityTitleFilter("^С").apply(city));
        assertFalse(new CityTitleFilter("Москва").apply(city));
    }

    @Test
    public void nearestCityIsTheClosestOneOrNone() {
        // city takes longitude then latitude and location takes the reverse, so Москва sits at
        // latitude 55.7558, longitude 37.6173.
        List<City> cities = new ArrayList<>(Arrays.asList(city(1, "Москва", 37.6173, 55.7558),
                city(2, "Санкт-Петербург", 30.3351, 59.9343), city(3, "Казань", 49.1088, 55.7963)));
        // At longitude 50.0, Казань is 0.89 degrees away and Москва 12.4, so id 3 wins.
        assertEquals(3, CityUtils.findNearestCityForLocation(cities, location(55.0, 50.0)).getId());
        assertEquals(2, CityUtils.findNearestCityForLocation(cities, location(65.0, 30.0)).getId());
        assertEquals(1, CityUtils.findNearestCityForLocation(cities, location(55.0, 40.0)).getId());
        // A null location or an empty list yields null.
        assertNull(CityUtils.findNearestCityForLocation(cities, null));
        assertNull(CityUtils.findNearestCityForLocation(new ArrayList<City>(), location(55.0, 40.0)));
    }

    private static List<String> rows(Activity picker) {
        RecyclerView list = view(picker, R.id.city_recycler_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title_text_view)).getText().toString());
        }
        return titles;
    }

    private static City city(int id, String title, double ln, double lt) {
        City city = new City();
        city.setId(id);
        city.setTitle(title);
        city.setLn(ln);
        city.setLt(lt);
        return city;
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
