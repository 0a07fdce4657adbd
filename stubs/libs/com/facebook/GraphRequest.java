// Stand-in for the Facebook Android SDK's GraphRequest: the /me request. It answers from the
// account that FacebookActivity signs in with (system property "stubs.fb.account"): "id" plus the
// fields named in the "fields" parameter (all of the account when none are named), and calls the
// callback back on the main looper as executeAsync does.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse execute() {
        JSONObject account = FacebookActivity.account();
        // No active access token, or the user is not signed in.
        if (mAccessToken == null || mAccessToken.isExpired() || account == null) {
            return new GraphResponse(null);
        }
        String fields = mParameters.getString("fields");
        if (fields == null) {
            return new GraphResponse(account);
        }
        try {
            JSONObject me = new JSONObject();
            if (account.has("id")) {
                me.put("id", account.get("id"));
            }
            for (String field : fields.split(",")) {
                field = field.trim();
                if (account.has(field)) {
                    me.put(field, account.get(field));
                }
            }
            return new GraphResponse(me);
        } catch (JSONException e) {
            return new GraphResponse(null);
        }
    }
}
