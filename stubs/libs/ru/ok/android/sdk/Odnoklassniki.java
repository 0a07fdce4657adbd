// Stand-in for the OK (Odnoklassniki) Android SDK's Odnoklassniki: sign-in through OkAuthActivity
// and API requests, answered from the account it signs in with (system property
// "stubs.ok.account"; see OkAuthActivity) in OK's own JSON shape.
package ru.ok.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import ru.ok.android.sdk.util.OkAuthType;

public class Odnoklassniki {
    private static Odnoklassniki sInstance;

    private String mAccessToken;

    private Odnoklassniki() {
    }

    public static synchronized Odnoklassniki createInstance(Context context, String appId, String appKey) {
        if (sInstance == null) {
            sInstance = new Odnoklassniki();
        }
        return sInstance;
    }

    public static synchronized Odnoklassniki getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Odnoklassniki.createInstance() needs to be called first");
        }
        return sInstance;
    }

    /** Succeeds when a token was accepted earlier in this process. */
    public void checkValidTokens(OkListener listener) {
        if (mAccessToken != null) {
            listener.onSuccess(tokenJson());
        } else {
            listener.onError("No valid token");
        }
    }

    public void requestAuthorization(Activity activity, String redirectUri, OkAuthType authType, String... scopes) {
        Intent intent = new Intent(activity, OkAuthActivity.class);
        activity.startActivityForResult(intent, OkAuthActivity.REQUEST_CODE);
    }

    /** Returns false for results that are not OK's own. */
    public boolean onAuthActivityResult(int requestCode, int resultCode, Intent data, OkListener listener) {
        if (requestCode != OkAuthActivity.REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(OkAuthActivity.EXTRA_ACCESS_TOKEN)) {
            mAccessToken = data.getStringExtra(OkAuthActivity.EXTRA_ACCESS_TOKEN);
            listener.onSuccess(tokenJson());
        } else {
            listener.onError("Authorization canceled");
        }
        return true;
    }

    /**
     * Runs an API method on the calling thread (callers use a background thread) and returns its
     * JSON answer. Only users.getCurrentUser is known here; it needs a token and an account.
     */
    public String request(String method, Map<String, String> params, Set<OkRequestMode> mode) throws IOException {
        if (!"users.getCurrentUser".equals(method)) {
            throw new IOException("Unsupported method " + method);
        }
        JSONObject account = OkAuthActivity.account();
        if (mAccessToken == null || account == null) {
            throw new IOException("Not authorized");
        }
        return account.toString();
    }

    private JSONObject tokenJson() {
        try {
            return new JSONObject()
                    .put("access_token", mAccessToken);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
