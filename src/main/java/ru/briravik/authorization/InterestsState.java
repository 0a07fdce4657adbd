/*
 * Third sign-up step. It opens the interests screen, stores the chosen categories as the user's
 * filter categories and then moves to the first-start step. Skipping reaches the same step without
 * storing anything, so either path leads to the first-start screen. Common and about info are
 * ignored here.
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
import ru.briravik.screens.interests.InterestsActivity;

public class InterestsState implements AuthorizationState {

    private static final String TAG = "ru.briravik.authorization.InterestsState";
    private Context mContext;
    private Authorization mAuthorization;

    public InterestsState(Context context, Authorization authorization){
        mContext = context;
        mAuthorization = authorization;
    }

    @Override
    public void startState(Activity activity) {
        // Passes false to the screen's intent factory, the same flag the about-info step passes to
        // the profile screen.
        activity.startActivity(InterestsActivity.newIntent(mContext, false));
    }

    @Override
    public boolean fillCommonInfo(String full_name, City city, String email, String birth_date, Gender gender, String phone, String profession) {
        // Common info is refused at this step; false tells the caller nothing was stored.
        return false;
    }

    @Override
    public void fillAboutInfo(String full_name, String email, Gender gender,
                              String phone, String birth_date, String profession, Education education, HavingCar car,
                              VisitingRestaurant visit, Traveling traveling, HavingProperty property) {

    }

    @Override
    public void fillInterests(List<Category> categories) {
        // Categories are committed to User before the state switch, so the next step sees them
        // saved.
        User.get(mContext).setFilterCategories(categories).apply();
        mAuthorization.setAuthorizationState(mAuthorization.getFirstStartState());
    }

    @Override
    public void skip() {
        // Advances without touching the stored filter categories, so any earlier selection stays
        // as it was.
        mAuthorization.setAuthorizationState(mAuthorization.getFirstStartState());
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void authorized() {

    }
}
