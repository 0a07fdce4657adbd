// Stand-in for the VK Android SDK's VKSdk: sign-in through VKServiceActivity, which answers for the
// account given in the system property "stubs.vk.account" (see VKServiceActivity).
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

public class VKSdk {
    public enum LoginState {
        Unknown, LoggedOut, Pending, LoggedIn
    }

    public static void initialize(Context context) {
    }

    /** Reports LoggedIn when a token was accepted earlier in this process, else LoggedOut. */
    public static boolean wakeUpSession(Context context, VKCallback<LoginState> callback) {
        boolean loggedIn = VKAccessToken.currentToken() != null;
        callback.onResult(loggedIn ? LoginState.LoggedIn : LoginState.LoggedOut);
        return loggedIn;
    }

    public static void login(Activity activity, String... scope) {
        Intent intent = new Intent(activity, VKServiceActivity.class);
        activity.startActivityForResult(intent, VKServiceActivity.REQUEST_CODE);
    }

    /** Returns false for results that are not VK's own. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != VKServiceActivity.REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(VKServiceActivity.EXTRA_ACCESS_TOKEN)) {
            VKAccessToken token = new VKAccessToken(
                    data.getStringExtra(VKServiceActivity.EXTRA_ACCESS_TOKEN),
                    data.getStringExtra(VKServiceActivity.EXTRA_USER_ID),
                    data.getStringExtra(VKServiceActivity.EXTRA_EMAIL));
            VKAccessToken.setCurrentToken(token);
            callback.onResult(token);
        } else {
            callback.onError(new VKError(VKError.VK_CANCELED));
        }
        return true;
    }
}
