/*
 * Final sign-up step. Its screen is the sales list, and every action is a no-op here. Nothing in
 * this step switches state, so once reached the machine stays authorized. The persisted tag also
 * brings the app back to this step after a restart.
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
import ru.briravik.db.models.VisitingRestaurant;
import ru.briravik.screens.sales.SalesActivity;

public class AuthorizedState implements AuthorizationState {

    private static final String TAG = "ru.briravik.authorization.AuthorizedState";
    private Context mContext;
    private Authorization mAuthorization;

    public AuthorizedState(Context context, Authorization authorization) {
        // Stored as given; Authorization passes its application context.
        mContext = context;
        mAuthorization = authorization;
    }

    @Override
    public void startState(Activity activity) {
        // Opens the sales screen every time the last state is started.
        activity.startActivity(SalesActivity.newIntent(mContext));
    }

    @Override
    public boolean fillCommonInfo(String full_name, City city, String email, String birth_date, Gender gender, String phone, String profession) {
        // No sign-up data is accepted once authorized; false means nothing was stored.
        return false;
    }

    @Override
    public void fillAboutInfo(String full_name, String email, Gender gender, String phone, String birth_date, String profession,
                              Education education, HavingCar car, VisitingRestaurant visit, Traveling traveling, HavingProperty property) {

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

    /**
     * Already authorized, so no further transition happens.
     */
    @Override
    public void authorized() {

    }
}
