/*
 * Finds a city in a list by exact title or by nearness to a location.
 */
package ru.briravik.db.utils;

import android.location.Location;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.List;

import ru.briravik.db.models.City;

public class CityUtils {

    @Nullable
    public static City findCityForTitle(
            List<City> cities, String title) {

        // The match is exact and case-sensitive, the first matching city wins, and null means none
        // matched.
        for (City city : cities) {

            if (city.getTitle().equals(title)) {
                return city;
            }
        }

        return null;
    }

    @Nullable
    public static City findNearestCityForLocation(
            List<City> cities, Location location) {

        if (cities.isEmpty() || location == null) {
            return null;
        }

        // Sorts the caller's list in place, so afterwards cities is ordered nearest first, not
        // only the returned element.
        Collections.sort(cities,
                new CitiesDistanceComparator(location.getLatitude(), location.getLongitude()));

        return cities.get(0);
    }

}
