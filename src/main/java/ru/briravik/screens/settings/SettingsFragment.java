/*
 * Settings menu: each row in the inflated layout either opens another screen or starts an action,
 * and the stored User's city title is shown in a text view. The city is chosen through
 * CityActivity with a result. onActivityResult compares the returned city with mCity and, if it
 * differs, saves it, stops the background alarms and location updates, wipes the stored shops,
 * discounts, codes and stats, and restarts authorization before finishing the host activity.
 * Another row resets the category filter and requests a fresh token.
 */
package ru.briravik.screens.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import ru.briravik.R;
import ru.briravik.authorization.Authorization;
import ru.briravik.common.VisibleFragment;
import ru.briravik.db.models.City;
import ru.briravik.db.models.User;
import ru.briravik.db.storages.CategoryStorage;
import ru.briravik.db.storages.CodeStorage;
import ru.briravik.db.storages.DiscountStorage;
import ru.briravik.db.storages.IncreaseStorage;
import ru.briravik.db.storages.SettingsPreference;
import ru.briravik.db.storages.ShopStorage;
import ru.briravik.db.storages.StatStorage;
import ru.briravik.network.Request;
import ru.briravik.network.RequestApi;
import ru.briravik.network.results.ResultToken;
import ru.briravik.screens.city.CityActivity;
import ru.briravik.screens.interests.InterestsActivity;
import ru.briravik.screens.profile.ProfileActivity;
import ru.briravik.screens.sales.SalesFragment;
import ru.briravik.services.ChangeCityService;
import ru.briravik.services.DiscountPollService;

public class SettingsFragment extends VisibleFragment {

    private static final String TAG = "ru.briravik.screens.settings.SettingsFragment";

    /**
     * Marks the CityActivity result in onActivityResult. Results with any other request code are
     * ignored there.
     */
    private static final int REQUEST_CITY = 1;

    private TextView mCityTextView;
    /**
     * Read once in onCreateView. mCity is passed to the city picker and is what a returned city is
     * compared against.
     */
    private User mUser;
    private City mCity;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        mCityTextView = (TextView) view.findViewById(R.id.city_text_view);

        view.findViewById(R.id.percent_relative_layout_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current city, possibly null, goes along with REQUEST_CITY so that the result
                // arrives in onActivityResult.
                Intent intent = CityActivity.newIntent(getActivity(), mCity);
                startActivityForResult(intent, REQUEST_CITY);
            }
        });

        view.findViewById(R.id.percent_relative_layout_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ProfileActivity.newIntent(getActivity(), true));
            }
        });

        view.findViewById(R.id.percent_relative_layout_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(InterestsActivity.newIntent(getActivity(), true));
            }
        });

        view.findViewById(R.id.percent_relative_layout_7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(FeedbackActivity.newIntent(getActivity()));
            }
        });

        view.findViewById(R.id.percent_relative_layout_8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AboutActivity.newIntent(getActivity()));
            }
        });

        view.findViewById(R.id.percent_relative_layout_9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sets the filter to every category in CategoryStorage and applies it before the
                // token request goes out, so the reset holds even if that request fails.
                User.get(getActivity())
                        .setFilterCategories(CategoryStorage.get(getActivity()).getCategories())
                        .apply();
                RequestApi.getToken(new Request.ResultCallback<ResultToken>() {
                    @Override
                    public void onCompleted(ResultToken result) {
                        // No token is a request that failed: the stored one stays, and no toast.
                        if (result.getToken().isEmpty()) return;
                        User.get(getActivity())
                                .setToken(result.getToken())
                                .apply();
                        // The user may have left settings by now: the token is kept, the toast is not shown.
                        if (!isAdded()) {
                            return;
                        }
                        Toast.makeText(getActivity(), "Интересы восстановлены", Toast.LENGTH_SHORT).show();
                    }
                }).executeAsync();
            }
        });

        view.findViewById(R.id.percent_relative_layout_10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an external address in whichever app handles ACTION_VIEW. With no such app
                // installed, startActivity throws ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://account.example"));
                startActivity(intent);
            }
        });

        // Listeners read mCity only at click time, so loading it after they are set is enough.
        // updateUI then shows its title.
        mUser = User.get(getActivity());
        mCity = mUser.getCity();

        updateUI();

        return view;
    }

    /**
     * With no stored city, the text view keeps the text the layout gives it.
     */
    private void updateUI() {
        if (mCity != null) {
            mCityTextView.setText(mCity.getTitle());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode is not checked: only a non-null data intent with this request code counts as
        // a choice.
        if (requestCode == REQUEST_CITY && data != null) {

            City city = CityActivity.getExtra(data);

            // Picking the same city does nothing: no data is cleared and the settings screen stays
            // open.
            if (city.equals(mCity)) {
                return;
            }

            mCity = city;
            mUser.setCity(mCity).apply();
            updateUI();

            // Both alarms are set with false and background location updates are cancelled. The
            // city-change receiver is unregistered before the stored data is cleared.
            DiscountPollService.setServiceAlarm(getContext(), false);
            ChangeCityService.setServiceAlarm(getContext(), false);
            SalesFragment.cancelBackgroundLocationUpdates(getContext());
            super.unregisterOnChangeCityReceiver();

            // Shops and discounts are deleted and their last-update times reset to 0L, the
            // earliest possible value.
            ShopStorage.get(getActivity()).deleteAll();
            ShopStorage.setLastUpdate(getActivity(), 0L);

            DiscountStorage.get(getActivity()).deleteAll();
            DiscountStorage.setLastUpdate(getActivity(), 0L);

            // Increase records, codes, stats and the last known location are removed as well.
            IncreaseStorage.get(getActivity()).deleteAll();

            CodeStorage.get(getActivity()).deleteAllCodes();

            StatStorage.get(getActivity()).deleteAllStats();

            SettingsPreference.removeLastKnownLocation(getActivity());

            // Authorization is set to the state from getFirstStartState and that state is started.
            // Finishing the activity then removes settings from the back stack.
            Authorization authorization = Authorization.get(getActivity());
            authorization.setAuthorizationState(authorization.getFirstStartState());
            authorization.startLastState(getActivity());

            getActivity().finish();
        }
    }
}
