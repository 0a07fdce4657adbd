/*
 * Second step of the sign-up state machine driven by Authorization. It opens the profile screen,
 * writes the fuller profile the user enters into the User record, and then hands control to the
 * interests step. Skipping moves to the same interests step without writing anything. Common info
 * is refused here, and interests and authorization calls do nothing in this state.
 */
package ru.briravik.authorization;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import ru.briravik.db.models.Category;
import ru.briravik.db.models.City;
import ru.briravik.db.models.Education;
import ru.briravik.db.models.Gender;
import ru.briravik.db.models.HavingCar;
import ru.briravik.db.models.HavingProperty;
import ru.briravik.db.models.Traveling;
import ru.briravik.db.models.User;
import ru.briravik.db.models.VisitingRestaurant;
import ru.briravik.screens.profile.ProfileActivity;

public class AboutInfoState implements AuthorizationState {

    private static final String TAG = "ru.briravik.authorization.AboutInfoState";
    private Context mContext;
    private Authorization mAuthorization;

    public AboutInfoState(Context context, Authorization authorization) {
        // Keeps the application context rather than the caller's, so this state, owned by the
        // Authorization singleton, keeps no reference to a short-lived Activity.
        mContext = context.getApplicationContext();
        mAuthorization = authorization;
    }

    @Override
    public void startState(Activity activity) {
        activity.startActivity(ProfileActivity.newIntent(mContext, false));
    }

    @Override
    public boolean fillCommonInfo(String full_name, City city, String email, String birth_date, Gender gender, String phone, String profession) {
        // Common info is not accepted at this step; false tells the caller nothing was stored.
        return false;
    }

    @Override
    public void fillAboutInfo(String full_name, String email, Gender gender, String phone, String birth_date, String profession, Education education,
                              HavingCar car, VisitingRestaurant visit, Traveling traveling, HavingProperty property) {
        // Every field goes to its setter without null checks, unlike the common-info step, and the
        // chained edits are committed by apply() before the state changes.
        User.get(mContext).setName(full_name)
                .setEmail(email).setGender(gender)
                .setPhone(phone).setBirthDate(birth_date)
                .setProfession(profession).setEducation(education)
                .setHavingCar(car).setVisitingRestaurant(visit)
                .setTraveling(traveling).setHavingProperty(property)
                .apply();

        // Authorization persists and broadcasts this switch, so a later startLastState opens the
        // interests screen.
        mAuthorization.setAuthorizationState(mAuthorization.getInterestsState());
    }

    @Override
    public void fillInterests(List<Category> categories) {

    }

    @Override
    public void skip() {
        mAuthorization.setAuthorizationState(mAuthorization.getInterestsState());
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void authorized() {

    }
}
