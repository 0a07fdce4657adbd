/*
 * Sign-up screen that gathers a name, an email and a city, and passes them with any social profile
 * details to Authorization when the entry button is pressed. Name and email start from the stored
 * User, and a finished social login fills them again through mUserInfoCallback. The city can be
 * picked in CityActivity or detected: connecting mClient in onStart leads through enableLocation
 * and findLocation to one location fix and FetchCityIntentService, and finally to mCityReceiver.
 * Each path that changes the city or the profile ends in updateUI.
 */
package ru.briravik.screens.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.ResultReceiver;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.common.base.Strings;

import ru.briravik.R;
import ru.briravik.authorization.Authorization;
import ru.briravik.common.VisibleFragment;
import ru.briravik.db.models.City;
import ru.briravik.db.models.User;
import ru.briravik.screens.city.CityActivity;
import ru.briravik.screens.settings.LicenseAgreementActivity;
import ru.briravik.services.FetchCityIntentService;
import ru.briravik.social.FbSocial;
import ru.briravik.social.OkSocial;
import ru.briravik.social.Profile;
import ru.briravik.social.Social;
import ru.briravik.social.SocialManager;
import ru.briravik.social.VkSocial;
import ru.briravik.utils.PermissionUtils;

public class LoginFragment extends VisibleFragment {
    private static final String TAG = "ru.briravik.screens.login.LoginFragment";

    /**
     * These request codes keep the city picker, the permission request and the settings dialog
     * apart in the result callbacks, so they must differ from each other.
     */
    private static final int REQUEST_CITY = 1;
    private static final int REQUEST_LOCATION_PERMISSION = 2;
    private static final int REQUEST_CHECK_SETTINGS = 3;

    private EditText mNameEditText;
    private EditText mEmailEditText;
    /**
     * Chosen or detected city. It stays null until the user picks one or detection returns one,
     * and while it is null updateUI shows the hint text.
     */
    private City mCity;
    private Button mCityButton;
    private ImageButton mVkImageButton;
    private ImageButton mFbImageButton;
    private ImageButton mOkImageButton;
    private Button mEntryButton;
    private TextView mLicenseAgreementTextView;

    /**
     * Stored user, read in onCreate and used to prefill the name and email fields.
     */
    private User mUser;

    private Authorization mAuthorization;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so mCity, mProfile and mClient keep their
        // values while the views are rebuilt in onCreateView.
        setRetainInstance(true);

        mUser = User.get(getActivity());

        // Each network is registered under its TAG with the same callback, so any finished social
        // login fills the form the same way. The buttons below start logins by these tags.
        SocialManager.addSocial(new VkSocial(mUserInfoCallback), VkSocial.TAG);
        SocialManager.addSocial(new FbSocial(mUserInfoCallback), FbSocial.TAG);
        SocialManager.addSocial(new OkSocial(mUserInfoCallback, getActivity()), OkSocial.TAG);

        mAuthorization = Authorization.get(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);

        mNameEditText = (EditText) v.findViewById(R.id.name_edit_text);
        // Empty or null stored values leave the field as inflated.
        String userName = mUser.getName();
        if (!Strings.isNullOrEmpty(userName))
            mNameEditText.setText(userName);

        mEmailEditText = (EditText) v.findViewById(R.id.email_edit_text);
        String userEmail = mUser.getEmail();
        if (!Strings.isNullOrEmpty(userEmail))
            mEmailEditText.setText(userEmail);

        mCityButton = (Button) v.findViewById(R.id.city_button);
        mCityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current city is passed so the picker can start from it, and the choice
                // returns in onActivityResult under REQUEST_CITY.
                Intent intent = CityActivity.newIntent(getActivity(), mCity);
                startActivityForResult(intent, REQUEST_CITY);
            }
        });

        mVkImageButton = (ImageButton) v.findViewById(R.id.vk_image_button);
        mVkImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocialManager.loginInSocial(getActivity(), VkSocial.TAG);
            }
        });

        mFbImageButton = (ImageButton) v.findViewById(R.id.fb_image_button);
        mFbImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocialManager.loginInSocial(getActivity(), FbSocial.TAG);
            }
        });

        mOkImageButton = (ImageButton) v.findViewById(R.id.ok_image_button);
        mOkImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SocialManager.loginInSocial(getActivity(), OkSocial.TAG);
            }
        });

        mEntryButton = (Button) v.findViewById(R.id.entry_button);
        mEntryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile-based arguments are null when no social login has completed. On true
                // the next authorization step starts and this screen closes; on false the
                // choose-city message is shown and the form stays open.
                if (mAuthorization.fillCommonInfo(
                        mNameEditText.getText().toString(),
                        mCity,
                        mEmailEditText.getText().toString(),
                        mProfile != null ? mProfile.getBirthday() : null,
                        mProfile != null ? mProfile.getGender() : null,
                        mProfile != null ? mProfile.getPhone() : null,
                        mProfile != null ? mProfile.getProfession() : null)) {
                    mAuthorization.startNextState(getActivity());
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.choose_city), Toast.LENGTH_LONG).show();
                }
            }
        });

        mLicenseAgreementTextView = (TextView) v.findViewById(R.id.license_agreement_text_view);
        // The agreement string holds HTML markup, which is rendered by Html.fromHtml, and tapping
        // the whole view opens the agreement screen.
        mLicenseAgreementTextView.setText(Html.fromHtml(getString(R.string.license_agreement)));
        mLicenseAgreementTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(LicenseAgreementActivity.newIntent(getActivity()));
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the city button each time the screen comes back to the front, so a city set
        // while it was hidden is shown.
        updateUI();
    }

    /**
     * Client for Google Play location services. onStart relies on it having been built in
     * onActivityCreated.
     */
    private GoogleApiClient mClient;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The client is built here because the builder needs the activity.
        buildGoogleApiClient();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting triggers enableLocation from onConnected; onStop disconnects again.
        mClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null and connection checks let onStop run safely when the client never connected.
        if (mClient != null && mClient.isConnected()) {
            mClient.disconnect();
        }
    }

    /**
     * Last profile from a social login. While it is null, the entry button sends null birthday,
     * gender, phone and profession.
     */
    private Profile mProfile;

    private Social.UserInfoCallback mUserInfoCallback = new Social.UserInfoCallback() {
        @Override
        public void getUserInfoCompleted(@Nullable Profile profile) {
            // A null profile leaves the form and mProfile as they were.
            if (profile != null) {
                mProfile = profile;
                // The first and last names are joined with one space into the single name field.
                mNameEditText.setText(profile.getFirstName() + " " + profile.getLastName());
                mEmailEditText.setText(profile.getEmail());
                updateUI();
            }
        }
    };

    /**
     * The Handler is created on the thread that builds the fragment, so onReceiveResult runs on
     * that thread and may update views there.
     */
    private final ResultReceiver mCityReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Only use the detected city if the user has not picked one yet
            if (resultCode != Activity.RESULT_CANCELED &&
                    mCity == null) {
                mCity = FetchCityIntentService.fetchResult(resultData);
                updateUI();
            }
        }
    };

    public void updateUI() {
        // getResources throws IllegalStateException when the fragment is not attached, which can
        // happen when a callback such as mCityReceiver arrives late. The exception is caught and
        // only printed.
        try {
            Resources res = getResources();
            if (mCity != null) {
                mCityButton.setText(mCity.getTitle());
                // The text color sets a chosen city apart from the hint.
                mCityButton.setTextColor(res.getColorStateList(R.color.button_city_dark_text_color));
            } else {
                mCityButton.setText(res.getText(R.string.city_hint));
                mCityButton.setTextColor(res.getColorStateList(R.color.button_city_light_text_color));
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to SocialManager first, whatever its request code.
        SocialManager.onActivityResult(requestCode, resultCode, data);
        // When the picker returns no data intent, the current city stays.
        if (requestCode == REQUEST_CITY && data != null) {
            mCity = CityActivity.getExtra(data);
            updateUI();
        }

        // This is the answer from the settings dialog started in findLocation. On RESULT_OK the
        // whole permission and settings check runs again; otherwise only the UI is refreshed and
        // detection stops.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                enableLocation();
            }
            updateUI();
        }
    }

    /**
     * Only the location API is added. Work starts only from onConnected, and a suspended
     * connection is ignored.
     */
    private void buildGoogleApiClient() {
        mClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        enableLocation();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                })
                .build();
    }

    private void enableLocation() {
        // The runtime permission must be granted and the GPS and network providers enabled. Otherwise the
        // permission is requested and handled in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED &&
                PermissionUtils.checkLocationProvidersEnabled(getContext())) {
            findLocation();
        } else {
            // This branch also runs when the permission is already granted but the providers are
            // off.
            PermissionUtils.requestPermission(this, REQUEST_LOCATION_PERMISSION,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the location request is handled. A grant goes straight to findLocation without
        // rechecking the providers, and a denial does nothing, which leaves the city to the
        // picker.
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                if (PermissionUtils.isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    findLocation();
                }
                break;
        }
    }

    private void findLocation() {
        // Asks for one high-accuracy fix with no interval. Because setNumUpdates(1) is set, the
        // fused provider delivers a single location and then stops.
        final LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setNumUpdates(1);
        locationRequest.setInterval(0);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        // The settings check runs against the connected client and answers asynchronously in the
        // callback below.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mClient, locationSettingsRequest);

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    // With the settings in order, the single fix is requested and handed with
                    // mCityReceiver to FetchCityIntentService, whose result comes back to
                    // mCityReceiver.
                    case LocationSettingsStatusCodes.SUCCESS:
                        LocationServices.FusedLocationApi.requestLocationUpdates(mClient, locationRequest, new LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                                // A null location starts no lookup, so the city stays unset.
                                if (location != null) {
                                    getActivity().startService(FetchCityIntentService.newIntent(
                                            getContext(),
                                            mCityReceiver,
                                            location));
                                }
                            }
                        });
                        break;
                    // The user can change the settings through a system dialog. Its answer reaches
                    // the activity under REQUEST_CHECK_SETTINGS, and LoginActivity passes it on to
                    // onActivityResult here.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        // falls through to refresh the UI
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // The settings cannot be changed from here, so detection ends and only the
                        // UI is refreshed. Any other status code does nothing.
                        updateUI();
                        break;
                }
            }
        });
    }
}
