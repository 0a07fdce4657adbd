/*
 * User is the process-wide profile of the signed-in user: get creates one instance, which loads
 * every field from UserPreference and turns stored ids back into objects through the matching
 * storages. Setters change only memory and return this for chaining, and apply writes everything
 * back to preferences at once. Getters, setters and apply lock on the instance while get locks on
 * the class, so each field access is atomic but a chain of setters is not.
 */
package ru.briravik.db.models;

import android.content.Context;

import com.google.common.base.Strings;

import java.util.List;

import ru.briravik.db.storages.CategoryStorage;
import ru.briravik.db.storages.CityStorage;
import ru.briravik.db.storages.EducationStorage;
import ru.briravik.db.storages.HavingCarStorage;
import ru.briravik.db.storages.HavingPropertyStorage;
import ru.briravik.db.storages.TravelingStorage;
import ru.briravik.db.storages.UserPreference;
import ru.briravik.db.storages.VisitingRestaurantStorage;
import ru.briravik.db.utils.CategoryUtils;

public class User {
    private static final String TAG = User.class.getName();

    private String mToken;
    private City mCity;
    private String mName;
    private Gender mGender;
    private String mEmail;
    private String mPhone;
    private String mBirthDate;
    private String mProfession;
    private Education mEducation;
    private HavingCar mHavingCar;
    private VisitingRestaurant mVisitingRestaurant;
    private Traveling mTraveling;
    private HavingProperty mHavingProperty;

    /**
     * Categories the user filters by; preferences hold them as a list of ids.
     */
    private List<Category> mFilterCategories;

    private Context mContext;
    /**
     * The single instance, created lazily in get.
     */
    private static User sUser;

    /**
     * Synchronized so that two threads calling it for the first time cannot create two instances;
     * later calls return the same object and ignore the context passed in.
     */
    public static synchronized User get(Context context) {
        if(sUser == null) {
            sUser = new User(context);
        }
        return sUser;
    }

    private User(Context context) {
        // Keeps the application context so that the static instance does not hold on to the
        // Activity or other short-lived context the caller passed.
        mContext = context.getApplicationContext();
        restoreUser();
    }

    /**
     * Runs once, from the constructor. Object fields are looked up by the ids that saveUser
     * stored, where 0 was written for a missing object.
     */
    private void restoreUser() {
        mToken = UserPreference.getToken(mContext);
        mCity = CityStorage.get(mContext).getCity(UserPreference.getCityId(mContext));
        mName = UserPreference.getName(mContext);
        // Gender.valueOf throws IllegalArgumentException if the stored string is not a Gender
        // constant name, which makes the constructor, and so get, fail.
        mGender = Gender.valueOf(UserPreference.getGender(mContext));
        mEmail = UserPreference.getEmail(mContext);
        mPhone = UserPreference.getPhone(mContext);
        mBirthDate = UserPreference.getBirthDate(mContext);
        mProfession = UserPreference.getProfession(mContext);
        mEducation = EducationStorage.get(mContext).getEducation(UserPreference.getEducationId(mContext));
        mHavingCar = HavingCarStorage.get(mContext).getHavingCar(UserPreference.getHavingCarId(mContext));
        mVisitingRestaurant = VisitingRestaurantStorage.get(mContext).getVisitingRestaurant(UserPreference.getVisitingRestaurantId(mContext));
        mTraveling = TravelingStorage.get(mContext).getTraveling(UserPreference.getTravelingId(mContext));
        mHavingProperty = HavingPropertyStorage.get(mContext).getHavingProperty(UserPreference.getHavingPropertyId(mContext));
        mFilterCategories = CategoryUtils.getCategoriesForIds(
                CategoryStorage.get(mContext),
                UserPreference.getFilterCategoryIds(mContext));
    }

    /**
     * Writes every field to UserPreference. Each null object reference is stored as id 0, and the
     * filter categories are reduced to their ids through CategoryUtils.
     */
    private void saveUser() {
        UserPreference.setToken(mContext, mToken);
        UserPreference.setCityId(mContext, mCity != null ? mCity.getId() : 0);
        UserPreference.setName(mContext, mName);
        // Stores "U" when the gender's string form is empty.
        UserPreference.setGender(mContext, Strings.isNullOrEmpty(mGender.toString()) ? "U" : mGender.toString());
        UserPreference.setEmail(mContext, mEmail);
        UserPreference.setPhone(mContext, mPhone);
        UserPreference.setBirthDate(mContext, mBirthDate);
        UserPreference.setProfession(mContext, mProfession);
        UserPreference.setEducationId(mContext, mEducation != null ? mEducation.getId() : 0);
        UserPreference.setHavingCarId(mContext, mHavingCar != null ? mHavingCar.getId() : 0);
        UserPreference.setVisitingRestaurantId(mContext, mVisitingRestaurant != null ? mVisitingRestaurant.getId() : 0);
        UserPreference.setTravelingId(mContext, mTraveling != null ? mTraveling.getId() : 0);
        UserPreference.setHavingPropertyId(mContext, mHavingProperty != null ? mHavingProperty.getId() : 0);

        UserPreference.setFilterCategoryIds(mContext, CategoryUtils.getFilterCategoryIds(mFilterCategories));
    }

    public String getToken() {
        synchronized (this) {
            return mToken;
        }
    }

    public City getCity() {
        synchronized (this) {
            return mCity;
        }
    }

    public String getName() {
        synchronized (this) {
            return mName;
        }
    }

    public Gender getGender() {
        synchronized (this) {
            return mGender;
        }
    }

    public String getEmail() {
        synchronized (this) {
            return mEmail;
        }
    }

    public String getPhone() {
        synchronized (this) {
            return mPhone;
        }
    }

    public String getBirthDate() {
        synchronized (this) {
            return mBirthDate;
        }
    }

    public String getProfession() {
        synchronized (this) {
            return mProfession;
        }
    }

    public Education getEducation() {
        synchronized (this) {
            return mEducation;
        }
    }

    public HavingCar getHavingCar() {
        synchronized (this) {
            return mHavingCar;
        }
    }

    public VisitingRestaurant getVisitingRestaurant() {
        synchronized (this) {
            return mVisitingRestaurant;
        }
    }

    public Traveling getTraveling() {
        synchronized (this) {
            return mTraveling;
        }
    }

    public HavingProperty getHavingProperty() {
        synchronized (this) {
            return mHavingProperty;
        }
    }

    /**
     * Returns the held list itself, so changes a caller makes to it show up here and are saved by
     * the next apply.
     */
    public List<Category> getFilterCategories() {
        synchronized (this) {
            return mFilterCategories;
        }
    }

    /**
     * Setters return this for chaining, as in User.get(c).setName(n).setCity(city).apply();
     * nothing is persisted until apply runs.
     */
    public User setToken(String token) {
        synchronized (this) {
            mToken = token;
            return this;
        }
    }

    public User setCity(City city) {
        synchronized (this) {
            mCity = city;
            return this;
        }
    }

    public User setName(String name) {
        synchronized (this) {
            mName = name;
            return this;
        }
    }

    public User setGender(Gender gender) {
        synchronized (this) {
            mGender = gender;
            return this;
        }
    }

    public User setEmail(String email) {
        synchronized (this) {
            mEmail = email;
            return this;
        }
    }

    public User setPhone(String phone) {
        synchronized (this) {
            mPhone = phone;
            return this;
        }
    }

    public User setBirthDate(String birthDate) {
        synchronized (this) {
            mBirthDate = birthDate;
            return this;
        }
    }

    public User setProfession(String profession) {
        synchronized (this) {
            mProfession = profession;
            return this;
        }
    }

    public User setEducation(Education education) {
        synchronized (this) {
            mEducation = education;
            return this;
        }
    }

    public User setHavingCar(HavingCar havingCar) {
        synchronized (this) {
            mHavingCar = havingCar;
            return this;
        }
    }

    public User setVisitingRestaurant(VisitingRestaurant visitingRestaurant) {
        synchronized (this) {
            mVisitingRestaurant = visitingRestaurant;
            return this;
        }
    }

    public User setTraveling(Traveling traveling) {
        synchronized (this) {
            mTraveling = traveling;
            return this;
        }
    }

    public User setHavingProperty(HavingProperty havingProperty) {
        synchronized (this) {
            mHavingProperty = havingProperty;
            return this;
        }
    }

    public User setFilterCategories(List<Category> filterCategories) {
        synchronized (this) {
            mFilterCategories = filterCategories;
            return this;
        }
    }

    /**
     * Saves while holding the instance lock, so a setter on another thread cannot change a field
     * partway through the save.
     */
    public void apply() {
        synchronized (this) {
            saveUser();
        }
    }
}
