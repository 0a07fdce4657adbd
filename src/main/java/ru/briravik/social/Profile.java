/*
 * Holds the user details collected from a social network sign-in in mutable fields, filled one by
 * one through setters or all at once by the seven-argument constructor.
 */
package ru.briravik.social;

import ru.briravik.db.models.Gender;

/**
 * Transfer class information user
 */
public class Profile {
    /**
     * Every field stays null until set, and the social parsers fill only what the network
     * returned, so callers must expect gaps.
     */
    private String mFirstName;
    private String mLastName;
    private Gender mGender;
    /**
     * The parsers set this as "DD / MM / YYYY" with zero padding, e.g. "05 / 03 / 1990".
     */
    private String mBirthday;
    private String mEmail;
    /**
     * FbSocial, OkSocial and VkSocial never set the phone; it is filled only through the full
     * constructor or setPhone.
     */
    private String mPhone;
    private String mProfession;

    public Profile() {
    }

    public Profile(String firstName, String lastName, Gender gender, String birthday, String email, String phone, String profession) {
        mFirstName = firstName;
        mLastName = lastName;
        mGender = gender;
        mBirthday = birthday;
        mEmail = email;
        mPhone = phone;
        mProfession = profession;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public void setGender(Gender gender) {
        mGender = gender;
    }

    public void setBirthday(String birthday) {
        mBirthday = birthday;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setProfession(String profession) {
        mProfession = profession;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public Gender getGender() {
        return mGender;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getProfession() {
        return mProfession;
    }

    @Override
    public String toString() {
        // Unset fields print as "null" through string concatenation.
        return "{firstName: " + mFirstName + ", lastName: " + mLastName + ", gender: " + mGender + ", birthday: " + mBirthday + ", email: " + mEmail + ", phone: " + mPhone + ", profession: " + mProfession + "}";
    }
}
