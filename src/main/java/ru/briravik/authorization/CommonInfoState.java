/*
 * First sign-up step and the machine's default. It opens the login screen, and on submit it writes
 * the basic profile into the User record and moves to the about-info step. A city is required:
 * without one nothing is stored and the step does not advance. Other actions are ignored here.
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
import ru.briravik.screens.login.LoginActivity;

public class CommonInfoState implements AuthorizationState {

    private static final String TAG = "ru.briravik.authorization.CommonInfoState";
    private Context mContext;
    private Authorization mAuthorization;

    public CommonInfoState(Context context, Authorization authorization) {
        mContext = context.getApplicationContext();
        mAuthorization = authorization;
    }

    @Override
    public void startState(Activity activity) {
        // The intent is built from the calling activity rather than the stored application
        // context.
        activity.startActivity(LoginActivity.newIntent(activity));
    }

    @Override
    public boolean fillCommonInfo(String full_name, City city, String email, String birth_date, Gender gender, String phone, String profession) {
        // Stays false unless a city is supplied.
        boolean isSuccess = false;

        // For example, a call with a null city returns false, leaves User untouched and keeps this
        // step current.
        if (city != null) {
            User user = User.get(mContext);
            // Name and email are always written; the optional fields below are written only when
            // non-null, so existing values are not overwritten with null.
            user.setName(full_name);
            user.setCity(city);
            user.setEmail(email);

            if (gender != null)
                user.setGender(gender);

            if (birth_date != null)
                user.setBirthDate(birth_date);

            if (phone != null)
                user.setPhone(phone);

            if (profession != null)
                user.setProfession(profession);

            // Commits the edits before switching state, so the next step starts from the saved
            // profile.
            user.apply();

            mAuthorization.setAuthorizationState(mAuthorization.getAboutInfoState());
            isSuccess = true;
        }

        return isSuccess;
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

    @Override
    public void authorized() {

    }
}
