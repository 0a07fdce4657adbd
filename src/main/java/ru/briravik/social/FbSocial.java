/*
 * Signs a user in with the Facebook SDK and turns their Graph API profile into a Profile delivered
 * through UserInfoCallback. The constructor registers this object with LoginManager through its
 * own CallbackManager, so the host must forward activity results to onActivityResult for
 * onSuccess, onCancel or onError to fire. A still valid token and a successful login both lead to
 * makeRequestUserInfo, whose asynchronous /me request ends in onCompleted. Cancel, error and an
 * empty response report null; otherwise a Profile is reported.
 */
package ru.briravik.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.briravik.db.models.Gender;

/**
 * Implementation of login Facebook
 */
public class FbSocial implements Social, FacebookCallback<LoginResult>, GraphRequest.GraphJSONObjectCallback {
    public final static String TAG = FbSocial.class.getName();

    private CallbackManager mCallbackManager;
    private UserInfoCallback mUserInfoCallback;

    public FbSocial(UserInfoCallback userInfoCallback) {
        mUserInfoCallback = userInfoCallback;

        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, this);
    }

    @Override
    public void login(Activity activity) {
        // An unexpired saved token skips the login screen and goes straight to the profile
        // request.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            makeRequestUserInfo();
        } else {
            // Opens the Facebook login with these read permissions; its result reaches onSuccess,
            // onCancel or onError only after onActivityResult is forwarded here.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "user_about_me", "user_birthday", "user_work_history"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        makeRequestUserInfo();
    }

    @Override
    public void onCancel() {
        mUserInfoCallback.getUserInfoCompleted(null);
    }

    @Override
    public void onError(FacebookException e) {
        mUserInfoCallback.getUserInfoCompleted(null);
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        Profile profile = new Profile();

        try {
            JSONObject jsonObject = response.getJSONObject();
            // A failed request has no JSON object and is reported as a failed sign-in.
            if (jsonObject == null) {
                mUserInfoCallback.getUserInfoCompleted(null);
                return;
            }
            if (jsonObject.has("first_name")) {
                profile.setFirstName(jsonObject.getString("first_name"));
            }
            if (jsonObject.has("last_name")) {
                profile.setLastName(jsonObject.getString("last_name"));
            }
            if (jsonObject.has("gender")) {
                // Only the exact string "male" maps to M; any other value, such as "female", maps
                // to F.
                profile.setGender(Gender.valueOf((jsonObject.getString("gender").compareTo("male") == 0 ? "M" : "F")));// "male", "female"
            }
            if (jsonObject.has("birthday")) {
                // Facebook sends MM/DD/YYYY
                String[] str = jsonObject.getString("birthday").split("/");
                if (str.length > 2) {
                    // Reorders month/day/year into day / month / year with zero padding, e.g.
                    // "03/15/1990" becomes "15 / 03 / 1990"; a value with fewer than three parts
                    // leaves the birthday unset.
                    profile.setBirthday(String.format("%02d / %02d / %04d", Integer.valueOf(str[1]),
                            Integer.valueOf(str[0]), Integer.valueOf(str[2])));
                }
            }
            if (jsonObject.has("email")) {
                profile.setEmail(jsonObject.getString("email"));
            }

            if (jsonObject.has("work")) {
                JSONArray jsonArray = jsonObject.getJSONArray("work");
                // Only the last entry of the work list supplies the profession.
                JSONObject jsonObjectWork = jsonArray.getJSONObject(jsonArray.length() - 1);

                if (jsonObjectWork.has("position")) {
                    JSONObject jsonObjectPosition = jsonObjectWork.getJSONObject("position");
                    if (jsonObjectPosition.has("name")) {
                        profile.setProfession(jsonObjectPosition.getString("name"));
                    }
                }
            }
        } catch (JSONException e) {
        }

        // A JSON error is swallowed, so fields read before it stay set and this partly filled
        // profile is still reported.
        mUserInfoCallback.getUserInfoCompleted(profile);
    }

    private void makeRequestUserInfo() {
        // Uses the current token, which login has just checked or onSuccess has just obtained; the
        // fields parameter limits the /me response to what onCompleted reads.
        GraphRequest graphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), this);
        Bundle bundle = new Bundle();
        bundle.putString("fields", "first_name,last_name,gender,birthday,email,work");
        graphRequest.setParameters(bundle);
        graphRequest.executeAsync();
    }
}
