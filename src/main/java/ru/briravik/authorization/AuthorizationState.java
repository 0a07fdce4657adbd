/*
 * Contract every sign-up step implements so that Authorization can forward each user action to
 * whichever step is current. A step handles the actions that belong to it and can switch the
 * machine's state through Authorization. Each step ignores actions meant for other steps,
 * returning false where a result is expected.
 */
package ru.briravik.authorization;

import android.app.Activity;

import java.util.List;

import ru.briravik.db.models.Category;
import ru.briravik.db.models.City;
import ru.briravik.db.models.Education;
import ru.briravik.db.models.Gender;
import ru.briravik.db.models.HavingCar;
import ru.briravik.db.models.HavingProperty;
import ru.briravik.db.models.Traveling;
import ru.briravik.db.models.VisitingRestaurant;

public interface AuthorizationState {
    void startState(Activity activity);
    /**
     * True only when the current step accepted and stored the data and moved on.
     */
    boolean fillCommonInfo(String full_name, City city, String email, String birth_date, Gender gender,
                           String phone, String profession);
    void fillAboutInfo(String full_name,
                       String email, Gender gender, String phone, String birth_date, String profession,
                       Education education, HavingCar car, VisitingRestaurant visit, Traveling traveling, HavingProperty property);
    void fillInterests(List<Category> categories);
    void skip();
    void authorized();
    /**
     * Must be unique among steps, because it is persisted and compared to restore the step after a
     * restart.
     */
    String getTAG();
}
