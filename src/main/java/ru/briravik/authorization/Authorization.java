/*
 * Sign-up state machine and the single entry point for it. One instance owns every step object,
 * and each step holds a back-reference so it can move the machine on. Callers invoke the fill,
 * skip or authorized actions, which are forwarded to the current step, and then call
 * startLastState or startNextState to open that step's screen. Every switch is saved to
 * preferences by tag and pushed to registered listeners. On creation the saved tag picks the step
 * to resume from.
 */
package ru.briravik.authorization;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.briravik.db.models.Category;
import ru.briravik.db.models.City;
import ru.briravik.db.models.Education;
import ru.briravik.db.models.Gender;
import ru.briravik.db.models.HavingCar;
import ru.briravik.db.models.HavingProperty;
import ru.briravik.db.models.Traveling;
import ru.briravik.db.models.VisitingRestaurant;

public class Authorization {

    /**
     * Lazily created single instance shared by the whole app.
     */
    private static Authorization sAuthorization;
    private Context mContext;
    private AuthorizationState mAuthorizationState;
    private AuthorizationState mCommonInfoState;
    private AuthorizationState mAboutInfoState;
    private AuthorizationState mInterestsState;
    private AuthorizationState mFirstStartState;
    private AuthorizationState mAuthorizedState;
    private List<AuthorizationStateChangeListener> mListeners = new ArrayList<>();

    /**
     * The first call creates the instance; later calls ignore their context argument and return
     * the same object.
     */
    public static Authorization get(Context context) {
        if (sAuthorization == null) {
            sAuthorization = new Authorization(context);
        }

        return sAuthorization;
    }

    private Authorization(Context context) {
        mContext = context.getApplicationContext();

        // Each step is built once and reused, so tag comparisons and getters always refer to these
        // exact objects.
        mCommonInfoState = new CommonInfoState(mContext, this);
        mAboutInfoState = new AboutInfoState(mContext, this);
        mInterestsState = new InterestsState(mContext, this);
        mFirstStartState = new FirstStartState(mContext, this);
        mAuthorizedState = new AuthorizedState(mContext, this);

        // Default when nothing was saved or the saved tag matches no step.
        mAuthorizationState = mCommonInfoState;

        // Runs last because matching needs every step already built to compare its tag.
        restoreState();
    }

    private void saveState() {
        AuthorizationPreference.setAuthorizationState(mContext, mAuthorizationState.getTAG());
    }

    /**
     * Compares the saved tag with each step's tag in turn. For example, a saved
     * "ru.briravik.authorization.InterestsState" selects mInterestsState, while null or an unknown
     * string leaves the common-info default in place.
     */
    private void restoreState() {
        String savedState = AuthorizationPreference.getAuthorizationState(mContext);
        if (savedState != null) {
            if (mCommonInfoState.getTAG().equals(savedState)) {
                mAuthorizationState = mCommonInfoState;
            } else if (mAboutInfoState.getTAG().equals(savedState)) {
                mAuthorizationState = mAboutInfoState;
            } else if (mInterestsState.getTAG().equals(savedState)) {
                mAuthorizationState = mInterestsState;
            } else if (mFirstStartState.getTAG().equals(savedState)) {
                mAuthorizationState = mFirstStartState;
            } else if (mAuthorizedState.getTAG().equals(savedState)) {
                mAuthorizationState = mAuthorizedState;
            }
        }
    }

    public void startLastState(Activity activity) {
        mAuthorizationState.startState(activity);
    }

    /**
     * Same as startLastState: steps advance inside the fill, skip and authorized actions, so
     * calling this after one of them opens the new step's screen.
     */
    public void startNextState(Activity activity) {
        startLastState(activity);
    }

    public boolean fillCommonInfo(String full_name, City city, String email, String birth_date, Gender gender, String phone, String profession) {
        // Returns the current step's answer, which is false in every step except common info.
        return mAuthorizationState.fillCommonInfo(full_name, city, email, birth_date, gender, phone, profession);
    }

    public void fillAboutInfo(String full_name, String email, Gender gender, String phone, String birth_date, String profession, Education education,
                               HavingCar car, VisitingRestaurant visit, Traveling traveling, HavingProperty property) {

        mAuthorizationState.fillAboutInfo(full_name, email, gender, phone, birth_date, profession, education, car, visit, traveling, property);
    }

    public void fillInterests(List<Category> categories) {
        mAuthorizationState.fillInterests(categories);
    }

    public void skip() {
        mAuthorizationState.skip();
    }

    public void authorized() {
        mAuthorizationState.authorized();
    }

    /**
     * Saving comes before notifying, so a listener that reads the preference sees the new tag.
     */
    public void setAuthorizationState(AuthorizationState authorizationState) {
        mAuthorizationState = authorizationState;
        saveState();
        notifListeners();
    }

    public AuthorizationState getAuthorizationState() {
        return mAuthorizationState;
    }

    public AuthorizationState getCommonInfoState() {
        return mCommonInfoState;
    }

    public AuthorizationState getAboutInfoState() {
        return mAboutInfoState;
    }

    public AuthorizationState getInterestsState() {
        return mInterestsState;
    }

    public AuthorizationState getFirstStartState() {
        return mFirstStartState;
    }

    public AuthorizationState getAuthorizedState() {
        return mAuthorizedState;
    }

    public void addAuthorizationStateChangeListener(AuthorizationStateChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeAuthorizationStateChangeListener(AuthorizationStateChangeListener listener) {
        mListeners.remove(listener);
    }

    private void notifListeners() {
        // Listeners must not add or remove listeners from inside stateChangeOn, because the list
        // is iterated directly and ArrayList's iterator fails on modification during iteration.
        for (AuthorizationStateChangeListener listener : mListeners) {
            listener.stateChangeOn(mAuthorizationState);
        }
    }

    /**
     * Called with the new current step after each switch.
     */
    public interface AuthorizationStateChangeListener {
        void stateChangeOn(AuthorizationState state);
    }
}
