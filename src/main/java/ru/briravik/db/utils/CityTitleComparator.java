/*
 * Orders cities by title with String.compareTo, which is case-sensitive and compares UTF-16 char
 * values.
 */
package ru.briravik.db.utils;

import java.util.Comparator;

import ru.briravik.db.models.City;

public class CityTitleComparator implements Comparator<City> {

    @Override
    public int compare(City t0, City t1) {
        return t0.getTitle().compareTo(t1.getTitle());
    }
}
