/*
 * Signs a user in with the Odnoklassniki SDK and converts the users.getCurrentUser result into a
 * Profile for UserInfoCallback. login first checks stored tokens: valid ones go straight to the
 * profile request, and otherwise authorization starts and its outcome returns through
 * onActivityResult, which the host must forward. The profile request runs in an AsyncTask, with
 * the network call on a worker thread and the parsing and callback on the main thread.
 * Authorization failure, an I/O error or malformed JSON all report null.
 */
package ru.briravik.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkListener;
import ru.ok.android.sdk.OkRequestMode;
import ru.ok.android.sdk.util.OkAuthType;
import ru.briravik.db.models.Gender;

/**
 * Implementation of login Odnoklassniki
 */
public class OkSocial implements Social {
    public final static String TAG = OkSocial.class.getName();

    private static final String REDIRECT_URL = "okauth://okYOUR_OK_APP_ID";
    private static final String APP_ID = "YOUR_OK_APP_ID";
    private static final String APP_KEY = "YOUR_OK_APP_KEY";

    private Odnoklassniki mOdnoklassniki;
    private UserInfoCallback mUserInfoCallback;

    public OkSocial(UserInfoCallback userInfoCallback, Context context) {
        mUserInfoCallback = userInfoCallback;

        // createInstance sets up the SDK singleton that onActivityResult later fetches with
        // Odnoklassniki.getInstance().
        mOdnoklassniki = Odnoklassniki.createInstance(context, APP_ID, APP_KEY);
    }

    @Override
    public void login(final Activity activity) {
        mOdnoklassniki.checkValidTokens(new OkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                makeRequestUserInfo();
            }

            @Override
            public void onError(String s) {
                // A failed token check is not reported to the callback; it starts authorization
                // with these scopes, and the result arrives in onActivityResult.
                mOdnoklassniki.requestAuthorization(activity, REDIRECT_URL, OkAuthType.ANY, "VALUABLE_ACCESS", "LONG_ACCESS_TOKEN");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Odnoklassniki.getInstance().onAuthActivityResult(requestCode, resultCode, data, new OkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                makeRequestUserInfo();
            }

            @Override
            public void onError(String s) {
                // A failed authorization reports null.
                mUserInfoCallback.getUserInfoCompleted(null);
            }
        });
    }

    private void makeRequestUserInfo() {
        new GetCurrentUserTask().execute();
    }

    private final class GetCurrentUserTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                // A blocking network call, hence doInBackground; it returns the raw JSON text of
                // the current user.
                return mOdnoklassniki.request("users.getCurrentUser", null, OkRequestMode.DEFAULT);
            } catch (IOException e) {
                // a null result is reported to the callback in onPostExecute
            }

            // Reached only after an IOException; onPostExecute turns this null into a null
            // profile.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (s != null) {
                Profile profile = new Profile();

                try {
                    JSONObject profileObject = new JSONObject(s);

                    if (profileObject.has("first_name")) {
                        profile.setFirstName(profileObject.getString("first_name"));
                    }
                    if (profileObject.has("last_name")) {
                        profile.setLastName(profileObject.getString("last_name"));
                    }
                    if (profileObject.has("gender")) {
                        profile.setGender(Gender.valueOf(profileObject.getString("gender").compareTo("male") == 0 ? "M" : "F"));
                    }
                    if (profileObject.has("birthday")) {
                        // Odnoklassniki sends YYYY-MM-DD
                        String[] str = profileObject.getString("birthday").split("-");
                        if (str.length > 2) {
                            // Reverses year-month-day into day / month / year with zero padding,
                            // e.g. "1990-3-5" and "1990-03-05" both become "05 / 03 / 1990".
                            profile.setBirthday(String.format("%02d / %02d / %04d", Integer.valueOf(str[2]),
                                    Integer.valueOf(str[1]), Integer.valueOf(str[0])));
                        }
                    }
                    if (profileObject.has("email")) {
                        profile.setEmail(profileObject.getString("email"));
                    }
                } catch (JSONException e) {
                    // Unlike the Facebook and VK parsers, any JSON error here discards the whole
                    // profile, and null is reported.
                    profile = null;
                }

                mUserInfoCallback.getUserInfoCompleted(profile);
            } else {
                mUserInfoCallback.getUserInfoCompleted(null);
            }
        }
    }
}
