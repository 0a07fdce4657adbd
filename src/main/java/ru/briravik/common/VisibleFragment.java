package ru.briravik.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;

import java.util.Date;

import ru.briravik.authorization.Authorization;
import ru.briravik.db.models.City;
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

/**
 * A fragment that, while started, takes the ordered ACTION_CHANGE_CITY broadcast before
 * receivers/ChangeCityReceiver: it cancels the broadcast's result, so that receiver does nothing,
 * and changes the city in the foreground through onChangeCity.
 */
public class VisibleFragment extends Fragment {
    private BroadcastReceiver mOnChangeCityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Another visible fragment has already taken this broadcast.
            if (getResultCode() != Activity.RESULT_OK) {
                return;
            }
            setResultCode(Activity.RESULT_CANCELED);

            City city = intent.getParcelableExtra(ChangeCityService.EXTRA_CITY);
            if (city != null && !city.equals(User.get(context).getCity())) {
                onChangeCity(city);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        getActivity().registerReceiver(mOnChangeCityReceiver,
                new IntentFilter(ChangeCityService.ACTION_CHANGE_CITY),
                ChangeCityService.PERM_PRIVATE,
                null);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterOnChangeCityReceiver();
    }

    protected void unregisterOnChangeCityReceiver() {
        // A second call (onChangeCity already unregistered it, then onStop) throws; it is ignored.
        try {
            getActivity().unregisterReceiver(mOnChangeCityReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does in the foreground what ChangeCityReceiver does in the background: saves the city, stops
     * the alarms and location updates, drops the old city's data, sends authorization back to
     * first start, starts it and closes this screen.
     */
    public void onChangeCity(City city) {
        Activity activity = getActivity();

        User.get(activity).setCity(city).apply();

        DiscountPollService.setServiceAlarm(activity, false);
        ChangeCityService.setServiceAlarm(activity, false);
        SalesFragment.cancelBackgroundLocationUpdates(activity);
        unregisterOnChangeCityReceiver();

        ShopStorage.get(activity).deleteAll();
        ShopStorage.setLastUpdate(activity, 0);

        DiscountStorage.get(activity).deleteAll();
        DiscountStorage.setLastUpdate(activity, 0);

        IncreaseStorage.get(activity).deleteAll();

        CodeStorage.get(activity).deleteAllCodes();

        StatStorage.get(activity).deleteAllStats();

        SettingsPreference.removeLastKnownLocation(activity);
        SettingsPreference.setStatLastClearingTime(activity, (new Date()).getTime());

        Authorization authorization = Authorization.get(activity);
        authorization.setAuthorizationState(authorization.getFirstStartState());
        authorization.startLastState(activity);

        activity.finish();
    }
}
