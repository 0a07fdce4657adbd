/*
 * Step reached after interests are filled or skipped. It opens the first-start screen and waits
 * for authorized() to move the machine to the final step. Other sign-up actions do nothing here,
 * and fillCommonInfo returns false. The screen is launched with clear-top behaviour so that an
 * existing copy of it in the task is reused.
 */
package ru.briravik.authorization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import ru.briravik.db.models.Category;
import ru.briravik.db.models.City;
import ru.briravik.db.models.Education;
import ru.briravik.db.models.Gender;
import ru.briravik.db.models.HavingCar;
import ru.briravik.db.models.HavingProperty;
import ru.briravik.db.models.Traveling;
import ru.briravik.db.models.VisitingRestaurant;
import ru.briravik.screens.firststart.FirstStartActivity;

public class FirstStartState implements AuthorizationState {

    private static final String TAG = "ru.briravik.authorization.FirstStartState";
    private Context mContext;
    private Authorization mAuthorization;

    public FirstStartState(Context context, Authorization authorization) {
        mContext = context;
        mAuthorization = authorization;
    }

    @Override
    public void startState(Activity activity) {
        Intent intent = FirstStartActivity.newIntent(mContext);
        // If the first-start activity is already in the task, the activities above it are
        // finished; setFlags replaces any flags the intent already carried rather than adding to
        // them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    public boolean fillCommonInfo(String full_name, City city, String email, String birth_date, Gender gender, String phone, String profession) {
        // No common info is accepted here; false signals nothing was stored.
        return false;
    }

    @Override
    public void fillAboutInfo(String full_name, String email, Gender gender, String phone, String birth_date,
                              String profession, Education education, HavingCar car, VisitingRestaurant visit, Traveling traveling, HavingProperty property) {

    }

    @Override
    public void fillInterests(List<Category> categories) {

    }

    @Override
    public void skip() {

    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public void authorized() {
        // Only transition out of this step; it is persisted, so the next launch resumes at the
        // authorized step.
        mAuthorization.setAuthorizationState(mAuthorization.getAuthorizedState());
    }
}
