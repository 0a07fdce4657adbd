// Stand-in for the Facebook Android SDK's LoginManager: sign-in through FacebookActivity, whose
// result comes back through the registered CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    private static final int REQUEST_CODE = 0x4642;
    private static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(60);

    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(FacebookActivity.EXTRA_ACCESS_TOKEN)) {
                    // This stub always sets expiry 60 days from now, while the SDK takes the
                    // token's expiry from the server.
                    AccessToken token = new AccessToken(new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * The permissions argument is ignored here, unlike the SDK, which asks the user for those
     * permissions at sign-in.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
