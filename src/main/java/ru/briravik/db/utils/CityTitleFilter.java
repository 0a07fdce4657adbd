/*
 * Guava predicate that keeps cities whose title contains the filter text, ignoring case by
 * lowercasing both sides.
 */
package ru.briravik.db.utils;

import com.google.common.base.Predicate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.briravik.db.models.City;

public class CityTitleFilter implements Predicate<City> {

    private Pattern mPattern;

    public CityTitleFilter(String textFilter) {

        // Both sides are lowercased with the default locale; an empty filter matches every title.
        textFilter = textFilter.toLowerCase();
        // The filter text is matched literally, not as a regular expression
        mPattern = Pattern.compile(Pattern.quote(textFilter));
    }

    @Override
    public boolean apply(City input) {

        Matcher matcher = mPattern.matcher(input.getTitle().toLowerCase());

        // find succeeds on any occurrence, e.g. filter "AN" matches the title "Kansk".
        if (matcher.find()) {
            return true;
        }

        return false;
    }
}
