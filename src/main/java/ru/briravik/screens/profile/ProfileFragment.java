/*
 * Profile form: text fields prefilled from the stored User, phone and date fields under input
 * masks, and six choice buttons (gender plus five dictionary-backed ones). Each button opens
 * PickerActivity and takes the choice back in onActivityResult. fetchItems fills the option lists
 * from local storages and the selections from the user, and updateUI shows each selection or its
 * hint. Both run once from local data and again when the dictionaries request completes. The
 * start-from-settings flag shows either the back and check buttons, where check stores the form
 * into User and requests a token, or the footer view. Save hands the form to Authorization and Not
 * now skips; both then call startNextState and finish the activity.
 */
package ru.briravik.screens.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

import java.util.List;

import ru.briravik.R;
import ru.briravik.authorization.Authorization;
import ru.briravik.common.Application;
import ru.briravik.common.PickerActivity;
import ru.briravik.common.VisibleFragment;
import ru.briravik.db.models.Education;
import ru.briravik.db.models.Gender;
import ru.briravik.db.models.GenderModel;
import ru.briravik.db.models.HavingCar;
import ru.briravik.db.models.HavingProperty;
import ru.briravik.db.models.Traveling;
import ru.briravik.db.models.User;
import ru.briravik.db.models.VisitingRestaurant;
import ru.briravik.db.storages.EducationStorage;
import ru.briravik.db.storages.HavingCarStorage;
import ru.briravik.db.storages.HavingPropertyStorage;
import ru.briravik.db.storages.TravelingStorage;
import ru.briravik.db.storages.VisitingRestaurantStorage;
import ru.briravik.db.utils.GenderUtils;
import ru.briravik.network.Actualizer;
import ru.briravik.network.Request;
import ru.briravik.network.RequestApi;
import ru.briravik.network.results.ResultDictionaries;
import ru.briravik.network.results.ResultToken;

public class ProfileFragment extends VisibleFragment{
    private static final String TAG = "ru.briravik.screens.profile.ProfileFragment";
    private static final String ARG_START_FROM_SETTINGS = "start_from_settings";

    /**
     * In input-mask syntax, [0] is a required digit and {} a fixed character the mask inserts, so
     * typing 9123456789 shows as +7 912 345 67 89.
     */
    private static final String PHONE_FORMAT = "+{7} [000] [000] [00] [00]";
    /**
     * Same syntax: typing 01021990 shows as 01 / 02 / 1990, and this formatted text is what gets
     * saved.
     */
    private static final String DATE_FORMAT = "[00] {/} [00] {/} [0000]";

    /**
     * Request codes only need to differ from one another; onActivityResult uses them to tell which
     * picker answered.
     */
    private static final int REQUEST_EDUCATION = 1;
    private static final int REQUEST_GENDER = 12;
    private static final int REQUEST_HAVING_CAR = 2;
    private static final int REQUEST_VISITING_RESTAURANT = 3;
    private static final int REQUEST_TRAVELING = 4;
    private static final int REQUEST_HAVING_PROPERTY = 5;



    /**
     * The stored user, read once in onCreate. It supplies the prefilled text and the fallback
     * selections in fetchItems.
     */
    private User mUser;
    private EditText mNameEditText;
    private EditText mPhoneEditText;
    private EditText mEmailEditText;
    private EditText mDateEditText;
    private EditText mProfessionEditText;

    /**
     * Each selection below is null until it is chosen or loaded, and updateUI then shows the
     * field's hint. Each list holds the options handed to that field's picker.
     */
    private Gender mGender;
    private Button mGenderButton;
    private Button mEducationButton;
    private List<Education> mEducations;
    private Education mEducation;
    private Button mHavingCarButton;
    private List<HavingCar> mHavingCars;
    private HavingCar mHavingCar;
    private Button mVisitingRestaurantButton;
    private List<VisitingRestaurant> mVisitingRestaurants;
    private VisitingRestaurant mVisitingRestaurant;
    private Button mTravelingButton;
    private List<Traveling> mTravelings;
    private Traveling mTraveling;
    private Button mHavingPropertyButton;
    private List<HavingProperty> mHavingProperties;
    private HavingProperty mHavingProperty;

    private Button mSaveButton;
    private Button mNotNowButton;

    /**
     * Set from the fragment arguments; it decides which buttons are shown and so which exit path
     * the user gets.
     */
    private boolean mStartFromSettings;
    private Authorization mAuthorization;

    private FrameLayout mBackImageButton;
    private FrameLayout mCheckImageButton;

    private View mFooterView;

    /**
     * The flag is kept in the arguments bundle, which Android restores when it recreates the
     * fragment.
     */
    public static ProfileFragment newInstance(boolean startFromSettings){
        Bundle args = new Bundle();
        args.putBoolean(ARG_START_FROM_SETTINGS, startFromSettings);

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both objects are obtained with the activity and kept for the fragment's lifetime.
        mUser = User.get(getActivity());
        mAuthorization = Authorization.get(getActivity());
        // Arguments exist only when the fragment was made through newInstance; otherwise
        // getArguments() is null here.
        mStartFromSettings = getArguments().getBoolean(ARG_START_FROM_SETTINGS, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        TextView titleTextView = (TextView) v.findViewById(R.id.title_text_view);
        titleTextView.setText(getString(R.string.profile));
        mNameEditText = (EditText) v.findViewById(R.id.name_edit_text);
        // Name and email are set only when non-empty, so an empty stored value leaves the field
        // untouched.
        String name = mUser.getName();
        if (!Strings.isNullOrEmpty(name)) {
            mNameEditText.setText(name);
        }
        mPhoneEditText = (EditText) v.findViewById(R.id.phone_edit_text);
        // The listener is registered as both the text watcher and the focus listener, so the mask
        // applies while typing and on focus. The true flag turns on autocompletion of the mask's
        // fixed characters.
        MaskedTextChangedListener phoneListener = new MaskedTextChangedListener(PHONE_FORMAT, true, mPhoneEditText, null, null);
        mPhoneEditText.addTextChangedListener(phoneListener);
        mPhoneEditText.setOnFocusChangeListener(phoneListener);
        // Set after the listener is attached, so the stored phone also goes through the mask.
        mPhoneEditText.setText(mUser.getPhone());
        mEmailEditText = (EditText) v.findViewById(R.id.email_edit_text);
        String email = mUser.getEmail();
        if (!Strings.isNullOrEmpty(email)) {
            mEmailEditText.setText(email);
        }
        mDateEditText = (EditText) v.findViewById(R.id.date_edit_text);
        MaskedTextChangedListener dateListener = new MaskedTextChangedListener(DATE_FORMAT, true, mDateEditText, null, null);
        mDateEditText.addTextChangedListener(dateListener);
        mDateEditText.setOnFocusChangeListener(dateListener);
        // As with the phone, set after the mask listener so the stored date is reformatted.
        mDateEditText.setText(mUser.getBirthDate());
        mProfessionEditText = (EditText) v.findViewById(R.id.profession_edit_text);
        mProfessionEditText.setText(mUser.getProfession());
        mEducationButton = (Button) v.findViewById(R.id.education_button);

        mEducationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets the title, the option list and the current selection, and its
                // choice comes back in onActivityResult under REQUEST_EDUCATION.
                Intent intent = PickerActivity.newIntent(getActivity(), getString(R.string.education_hint), mEducations, mEducation);
                startActivityForResult(intent, REQUEST_EDUCATION);
            }
        });
        mGenderButton = (Button) v.findViewById(R.id.gender_button);
        mGenderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gender has no stored list. The options come from GenderUtils as models, the
                // current Gender is mapped to its model, and onActivityResult maps the chosen
                // model back.
                Intent intent = PickerActivity.newIntent(getContext(), getString(R.string.gender_hint), GenderUtils.getGenderModels(), GenderUtils.getGenderModelForGender(mGender));
                startActivityForResult(intent, REQUEST_GENDER);
            }
        });
        mHavingCarButton = (Button) v.findViewById(R.id.having_car_button);
        mHavingCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = PickerActivity.newIntent(getActivity(), getString(R.string.having_car_hint), mHavingCars, mHavingCar);
                startActivityForResult(intent, REQUEST_HAVING_CAR);
            }
        });
        mVisitingRestaurantButton = (Button) v.findViewById(R.id.visiting_restaurant_button);
        mVisitingRestaurantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = PickerActivity.newIntent(getActivity(), getString(R.string.visiting_restaurant_hint), mVisitingRestaurants, mVisitingRestaurant);
                startActivityForResult(intent, REQUEST_VISITING_RESTAURANT);
            }
        });
        mTravelingButton = (Button) v.findViewById(R.id.traveling_button);
        mTravelingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = PickerActivity.newIntent(getActivity(), getString(R.string.traveling_hint), mTravelings, mTraveling);
                startActivityForResult(intent, REQUEST_TRAVELING);
            }
        });
        mHavingPropertyButton = (Button) v.findViewById(R.id.having_property_button);
        mHavingPropertyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = PickerActivity.newIntent(getActivity(), getString(R.string.having_property_hint), mHavingProperties, mHavingProperty);
                startActivityForResult(intent, REQUEST_HAVING_PROPERTY);
            }
        });
        mSaveButton = (Button) v.findViewById(R.id.save_button);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the raw field text, mask formatting included, and the current selections,
                // which may be null, to Authorization.
                mAuthorization.fillAboutInfo(mNameEditText.getText().toString(), mEmailEditText.getText().toString(),
                        mGender, mPhoneEditText.getText().toString() , mDateEditText.getText().toString(),
                        mProfessionEditText.getText().toString(), mEducation, mHavingCar, mVisitingRestaurant,
                        mTraveling, mHavingProperty);
                mAuthorization.startNextState(getActivity());
                // Finishes the host activity after the next state has been started.
                getActivity().finish();
            }
        });
        mNotNowButton = (Button) v.findViewById(R.id.not_no_button);
        mNotNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips saving the form entirely; nothing typed here is passed on.
                mAuthorization.skip();
                mAuthorization.startNextState(getActivity());
                getActivity().finish();
            }
        });
        mBackImageButton = (FrameLayout) v.findViewById(R.id.back_button_wrapper);
        mBackImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without storing anything typed or picked.
                getActivity().finish();
            }
        });
        mCheckImageButton = (FrameLayout) v.findViewById(R.id.check_button_wrapper);
        mCheckImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores every field into the saved user first, so the edits stay even if the
                // token request below fails.
                User.get(getActivity())
                        .setName(mNameEditText.getText().toString())
                        .setEmail(mEmailEditText.getText().toString())
                        .setGender(mGender)
                        .setPhone(mPhoneEditText.getText().toString())
                        .setBirthDate(mDateEditText.getText().toString())
                        .setProfession(mProfessionEditText.getText().toString())
                        .setEducation(mEducation)
                        .setHavingCar(mHavingCar)
                        .setVisitingRestaurant(mVisitingRestaurant)
                        .setTraveling(mTraveling)
                        .setHavingProperty(mHavingProperty)
                        .apply();
                // Requests a new token once the edits are stored; the answer is handled in
                // onCompleted.
                RequestApi.getToken(new Request.ResultCallback<ResultToken>() {
                    @Override
                    public void onCompleted(ResultToken result) {
                        // No token is a request that failed: the stored one stays, and no toast.
                        if (result.getToken().isEmpty()) return;
                        User.get(getActivity())
                                .setToken(result.getToken())
                                .apply();
                        // The user may have left the screen by now: the token is kept, the toast is not shown.
                        if (!isAdded()) {
                            return;
                        }
                        Toast.makeText(getActivity(), getString(R.string.profile_updated), Toast.LENGTH_SHORT).show();
                    }
                }).executeAsync();
            }
        });
        // From settings, only back and check are usable and the footer is removed. Otherwise the
        // footer shows and back and check are INVISIBLE, so they keep their layout space.
        mFooterView = v.findViewById(R.id.footer_view);
        if (mStartFromSettings) {
            mFooterView.setVisibility(View.GONE);
            mBackImageButton.setVisibility(View.VISIBLE);
            mCheckImageButton.setVisibility(View.VISIBLE);
        } else {
            mFooterView.setVisibility(View.VISIBLE);
            mBackImageButton.setVisibility(View.INVISIBLE);
            mCheckImageButton.setVisibility(View.INVISIBLE);
        }

        // Fills the form from local data at once. This must come after every button is bound,
        // since updateUI writes to them; the request below repeats it with fresh data.
        fetchItems();
        updateUI();
        // Asks the server for the picker dictionaries each time the view is built.
        RequestApi.getDictionaries(new Request.ResultCallback<ResultDictionaries>() {
            @Override
            public void onCompleted(ResultDictionaries result) {
                // Writes every dictionary, categories included, into local storage through the
                // application context, which does not depend on this fragment being attached.
                Actualizer.actualizeDictionaries(Application.get(),
                        result.getEducations(),
                        result.getHavingCars(),
                        result.getVisitingRestaurants(),
                        result.getTravelings(),
                        result.getHavingProperties(),
                        result.getCategories(),
                        result.getLastUpdate());
                // The storages are refreshed even when the user has left the screen.
                if (!isAdded()) {
                    return;
                }
                // Re-reads the refreshed lists. The selections stay as they are: the stored ones, or
                // what the user has picked meanwhile.
                fetchItems();
                updateUI();
            }
        }).executeAsync();
        return v;
    }

    /**
     * Loads picker lists from the local storages, and the selections from mUser where none is set yet.
     */
    private void fetchItems(){
        // Lists are re-read on every call, so the second call after the dictionaries request picks
        // up the refreshed options.
        mEducations = EducationStorage.get(getActivity()).getEducations();
        // Only a null selection is refilled. On the first call all are null and the user's stored
        // values are used, but a choice picked before the dictionaries arrive survives the second
        // call. A stored value that is null stays null.
        mEducation = mEducation != null ? mEducation : mUser.getEducation();
        // Gender has no storage list; only its selection is filled.
        mGender = mGender != null ? mGender : mUser.getGender();

        mHavingCars = HavingCarStorage.get(getActivity()).getHavingCars();
        mHavingCar = mHavingCar != null ? mHavingCar : mUser.getHavingCar();

        mVisitingRestaurants = VisitingRestaurantStorage.get(getActivity()).getVisitingRestaurants();
        mVisitingRestaurant = mVisitingRestaurant != null ? mVisitingRestaurant : mUser.getVisitingRestaurant();

        mTravelings = TravelingStorage.get(getActivity()).getTravelings();
        mTraveling = mTraveling != null ? mTraveling : mUser.getTraveling();

        mHavingProperties = HavingPropertyStorage.get(getActivity()).getHavingProperties();
        mHavingProperty = mHavingProperty != null ? mHavingProperty : mUser.getHavingProperty();
    }

    /**
     * Must run after onCreateView has bound the buttons. It only reads fields and never loads
     * data.
     */
    private void updateUI(){
        // Gender.U counts as unset, like null: both show the hint in the light color.
        if (mGender == null || mGender == Gender.U) {
            mGenderButton.setText(getText(R.string.gender_hint));
            mGenderButton.setTextColor(getResources().getColorStateList(R.color.button_light_text_color));
        } else {
            mGenderButton.setText(GenderUtils.getGenderTitleForGender(mGender));
            mGenderButton.setTextColor(getResources().getColorStateList(R.color.button_dark_text_color));
        }
        // Each remaining field follows one rule: the hint in the light color when null, otherwise
        // the selection's title in the dark color.
        if (mEducation == null) {
            mEducationButton.setText(getText(R.string.education_hint));
            mEducationButton.setTextColor(getResources().getColorStateList(R.color.button_light_text_color));
        } else {
            mEducationButton.setText(mEducation.getTitle());
            mEducationButton.setTextColor(getResources().getColorStateList(R.color.button_dark_text_color));
        }
        if (mHavingCar == null) {
            mHavingCarButton.setText(getText(R.string.having_car_hint));
            mHavingCarButton.setTextColor(getResources().getColorStateList(R.color.button_light_text_color));
        } else {
            mHavingCarButton.setText(mHavingCar.getTitle());
            mHavingCarButton.setTextColor(getResources().getColorStateList(R.color.button_dark_text_color));
        }
        if (mVisitingRestaurant == null) {
            mVisitingRestaurantButton.setText(getText(R.string.visiting_restaurant_hint));
            mVisitingRestaurantButton.setTextColor(getResources().getColorStateList(R.color.button_light_text_color));
        } else {
            mVisitingRestaurantButton.setText(mVisitingRestaurant.getTitle());
            mVisitingRestaurantButton.setTextColor(getResources().getColorStateList(R.color.button_dark_text_color));
        }
        if (mTraveling == null) {
            mTravelingButton.setText(getText(R.string.traveling_hint));
            mTravelingButton.setTextColor(getResources().getColorStateList(R.color.button_light_text_color));
        } else {
            mTravelingButton.setText(mTraveling.getTitle());
            mTravelingButton.setTextColor(getResources().getColorStateList(R.color.button_dark_text_color));
        }
        if (mHavingProperty == null) {
            mHavingPropertyButton.setText(getText(R.string.having_property_hint));
            mHavingPropertyButton.setTextColor(getResources().getColorStateList(R.color.button_light_text_color));
        } else {
            mHavingPropertyButton.setText(mHavingProperty.getTitle());
            mHavingPropertyButton.setTextColor(getResources().getColorStateList(R.color.button_dark_text_color));
        }
    }

    /**
     * The result code is not consulted. A selection changes only when the picker returned data and
     * the request code matches, and updateUI runs after every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EDUCATION && data != null) {
            mEducation = (Education) PickerActivity.getExtra(data);
        }
        if (requestCode == REQUEST_GENDER && data != null) {
            // The picker answers with a GenderModel, which is mapped back to a Gender.
            mGender = GenderUtils.getGenderFromGenderModel((GenderModel) PickerActivity.getExtra(data));
        }
        if (requestCode == REQUEST_HAVING_CAR && data != null) {
            mHavingCar = (HavingCar) PickerActivity.getExtra(data);
        }
        if (requestCode == REQUEST_VISITING_RESTAURANT && data != null) {
            mVisitingRestaurant = (VisitingRestaurant) PickerActivity.getExtra(data);
        }
        if (requestCode == REQUEST_TRAVELING && data != null) {
            mTraveling = (Traveling) PickerActivity.getExtra(data);
        }
        if (requestCode == REQUEST_HAVING_PROPERTY && data != null) {
            mHavingProperty = (HavingProperty) PickerActivity.getExtra(data);
        }
        // Runs even when nothing changed, redrawing every button from the current selections.
        updateUI();
    }
}
