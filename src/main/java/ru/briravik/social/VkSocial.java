/*
 * Signs a user in with the VK SDK and turns a users.get response into a Profile for
 * UserInfoCallback. initSDK must run before login, which either wakes a saved session or starts VK
 * login; the login result returns through onActivityResult into onResult or onError. The class is
 * also its own request listener, so the users.get call ends in onComplete or in that same onError,
 * which therefore reports null for both login and request failures.
 */
package ru.briravik.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.briravik.db.models.Gender;

/**
 * Implementation of login VKontakte
 */
public class VkSocial extends VKRequest.VKRequestListener implements Social, VKCallback<VKAccessToken> {
    public final static String TAG = VkSocial.class.getName();

    private UserInfoCallback mUserInfoCallback;

    public VkSocial(UserInfoCallback userInfoCallback) {
        mUserInfoCallback = userInfoCallback;
    }

    /**
     * Static and separate from the constructor; login and onActivityResult call VKSdk methods that
     * rely on this initialization.
     */
    public static void initSDK(Context context) {
        VKSdk.initialize(context);
    }

    @Override
    public void login(final Activity activity) {
        VKSdk.wakeUpSession(activity, new VKCallback<VKSdk.LoginState>() {
            @Override
            public void onResult(VKSdk.LoginState res) {
                switch (res) {
                    case LoggedIn:
                        makeRequestUserInfo();
                        break;
                    case LoggedOut:
                        VKSdk.login(activity, "email");
                        break;
                    // While the session state is pending or unknown, nothing is requested and the
                    // callback is not called.
                    case Pending:
                    case Unknown:
                        break;
                }
            }

            @Override
            public void onError(VKError error) {
                mUserInfoCallback.getUserInfoCompleted(null);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        VKSdk.onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onResult(VKAccessToken vkAccessToken) {
        makeRequestUserInfo();
    }

    @Override
    public void onError(VKError vkError) {
        mUserInfoCallback.getUserInfoCompleted(null);
    }

    @Override
    public void onComplete(VKResponse response) {
        Profile profile = new Profile();
        // The email comes from the access token, granted by the "email" scope at login, and not
        // from users.get; it is set before parsing, so a JSON error keeps it.
        profile.setEmail(VKAccessToken.currentToken().email);

        try {
            // Index 0 of the response array is the signed-in user, because users.get is called
            // without user ids.
            JSONArray jsonArray = response.json.getJSONArray("response");

            if (jsonArray.getJSONObject(0).has("first_name")) {
                profile.setFirstName(jsonArray.getJSONObject(0).getString("first_name"));
            }
            if (jsonArray.getJSONObject(0).has("last_name")) {
                profile.setLastName(jsonArray.getJSONObject(0).getString("last_name"));
            }
            if (jsonArray.getJSONObject(0).has("sex")) {
                // VK sends 2 for male, 1 for female and 0 when not set
                Integer gender = jsonArray.getJSONObject(0).getInt("sex");
                // Maps 2 to M, 1 to F, and any other value, such as 0, to U.
                profile.setGender(Gender.valueOf(gender.compareTo(2) == 0 ? "M" : gender.compareTo(1) == 0 ? "F" : "U"));
            }
            if (jsonArray.getJSONObject(0).has("bdate")) {
                // VK sends D.M.YYYY
                String[] str = jsonArray.getJSONObject(0).getString("bdate").split("\\.");
                if (str.length > 2) {
                    profile.setBirthday(String.format("%02d / %02d / %04d", Integer.valueOf(str[0]),
                            Integer.valueOf(str[1]), Integer.valueOf(str[2])));
                }
            }
            if (jsonArray.getJSONObject(0).has("career")) {
                JSONArray jsonArrayCareer = jsonArray.getJSONObject(0).getJSONArray("career");
                // As with Facebook, only the last career entry supplies the profession.
                JSONObject jsonObjectWork = jsonArrayCareer.getJSONObject(jsonArrayCareer.length() - 1);

                if (jsonObjectWork.has("position")) {
                    profile.setProfession(jsonObjectWork.getString("position"));
                }
            }
        } catch (JSONException e) {
        }

        // JSON errors are swallowed, so fields set before the error remain and the partial profile
        // is still reported.
        mUserInfoCallback.getUserInfoCompleted(profile);
    }

    private void makeRequestUserInfo() {
        VKRequest request = VKApi.users().get(VKParameters.from("fields", "id,first_name,last_name,sex,bdate,career"));
        // Asks VK to return names and other text in Russian.
        request.setPreferredLang("ru");
        request.executeWithListener(this);
    }
}
