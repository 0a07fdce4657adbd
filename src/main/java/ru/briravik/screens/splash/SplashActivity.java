/*
 * Runs at every launch before any screen is shown. It applies pending one-time data upgrades, then
 * opens whatever screen the Authorization state points to and closes itself. Each upgrade is
 * guarded by a logged-in user (non-empty token) and by its own stored done flag. The upgrades run
 * in ascending order, and each one overwrites the state set by the one before it, so the last step
 * that fires decides which screen opens.
 */
package ru.briravik.screens.splash;

import android.os.Bundle;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import ru.briravik.authorization.Authorization;
import ru.briravik.common.FullScreenActivity;
import ru.briravik.db.models.User;
import ru.briravik.db.storages.CodeStorage;
import ru.briravik.db.storages.DiscountStorage;
import ru.briravik.db.storages.IncreaseStorage;
import ru.briravik.db.storages.SettingsPreference;
import ru.briravik.db.storages.ShopStorage;
import ru.briravik.db.storages.StatStorage;
import ru.briravik.screens.sales.SalesFragment;
import ru.briravik.services.ChangeCityService;
import ru.briravik.services.DiscountPollService;

public class SplashActivity extends FullScreenActivity {

    private final static String TAG = SplashActivity.class.getName();

    private Authorization mAuthorization;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuthorization = Authorization.get(this);




        // User.get is read again in every check instead of being cached, so a later step sees a
        // token that an earlier step cleared. The flag is set before the step's work, so a
        // qualifying user passes through each step only once.
        if ( ! User.get(this).getToken().isEmpty()  &&
                ! SettingsPreference.getBdUpgradedFrom2To3(this))
        {
            SettingsPreference.setBdUpgradedFrom2To3(this, true);
            mAuthorization.setAuthorizationState(mAuthorization.getFirstStartState());
        }




        if ( ! User.get(this).getToken().isEmpty()  &&
                ! SettingsPreference.getBdUpgradedFrom3To4(this))
        {
            SettingsPreference.setBdUpgradedFrom3To4(this, true);
            mAuthorization.setAuthorizationState(mAuthorization.getFirstStartState());
        }



        if ( ! User.get(this).getToken().isEmpty()  &&
                ! SettingsPreference.getBdUpgradedFrom4To5(this))
        {
            SettingsPreference.setBdUpgradedFrom4To5(this, true);
            mAuthorization.setAuthorizationState(mAuthorization.getFirstStartState());
        }


        if ( ! User.get(this).getToken().isEmpty()  &&
                ! SettingsPreference.getBdUpgradedFrom5To6(this))
        {
            SettingsPreference.setBdUpgradedFrom5To6(this, true);
            mAuthorization.setAuthorizationState(mAuthorization.getFirstStartState());
        }



        if ( ! User.get(this).getToken().isEmpty()  &&
                ! SettingsPreference.getBdUpgradedFrom6To7(this))
        {
            SettingsPreference.setBdUpgradedFrom6To7(this, true);
            mAuthorization.setAuthorizationState(mAuthorization.getFirstStartState());
        }



        if ( ! User.get(this).getToken().isEmpty()  &&
                ! SettingsPreference.getBdUpgradedFrom7To8(this))
        {
            SettingsPreference.setBdUpgradedFrom7To8(this, true);
            // Logs the user out by clearing the token and the filter categories. Because of this,
            // the 8-to-9 check below sees an empty token and is skipped in this launch, and its
            // flag stays unset until a later launch with a logged-in user.
            User.get(this)
                    .setToken("")
                    .setFilterCategories(new ArrayList<>())
                    .apply();
            mAuthorization.setAuthorizationState(mAuthorization.getCommonInfoState());
        }


        if ( ! User.get(this).getToken().isEmpty()  &&
                ! SettingsPreference.getBdUpgradedFrom8To9(this))
        {
            SettingsPreference.setBdUpgradedFrom8To9(this, true);

            // Stops both repeating alarms and background location updates before deleting the
            // cached data they work on.
            DiscountPollService.setServiceAlarm(this, false);
            ChangeCityService.setServiceAlarm(this, false);
            SalesFragment.cancelBackgroundLocationUpdates(this);

            ShopStorage.get(this).deleteAll();
            // Resetting the last-update stamps to 0 makes the next poll treat any positive server
            // stamp as newer, so shops and discounts are downloaded again.
            ShopStorage.setLastUpdate(this, 0);

            DiscountStorage.get(this).deleteAll();
            DiscountStorage.setLastUpdate(this, 0);

            IncreaseStorage.get(this).deleteAll();
            CodeStorage.get(this).deleteAllCodes();
            StatStorage.get(this).deleteAllStats();

            SettingsPreference.removeLastKnownLocation(this);

            mAuthorization.setAuthorizationState(mAuthorization.getFirstStartState());
        }


        // Opens the screen for the last chosen state, then finishes so the splash does not stay in
        // the back stack.
        mAuthorization.startLastState(this);
        finish();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
