// Stand-in for the VK Android SDK's VKRequest: an API method call. It answers from the account
// that VKServiceActivity signs in with (system property "stubs.vk.account") in VK's own shape,
// {"response":[{...}]}, and calls the listener back on the main looper as the SDK does.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKServiceActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class VKRequest {
    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }
    }

    public final String methodName;
    private final VKParameters mParameters;

    public VKRequest(String method, VKParameters parameters) {
        methodName = method;
        mParameters = parameters != null ? parameters : new VKParameters();
    }

    public void setPreferredLang(String lang) {
    }

    public void executeWithListener(final VKRequestListener listener) {
        final JSONObject answer = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer != null) {
                    listener.onComplete(new VKResponse(VKRequest.this, answer));
                } else {
                    listener.onError(new VKError(VKError.VK_API_ERROR, methodName + " failed"));
                }
            }
        });
    }

    /** users.get for the signed-in user: id, first_name, last_name and the asked "fields". */
    private JSONObject answer() {
        JSONObject account = VKServiceActivity.account();
        if (!"users.get".equals(methodName) || VKAccessToken.currentToken() == null || account == null) {
            return null;
        }
        Set<String> keys = new HashSet<>(Arrays.asList("id", "first_name", "last_name"));
        Object fields = mParameters.get("fields");
        if (fields != null) {
            for (String field : fields.toString().split(",")) {
                keys.add(field.trim());
            }
        }
        try {
            JSONObject user = new JSONObject();
            for (String key : keys) {
                if (account.has(key)) {
                    user.put(key, account.get(key));
                }
            }
            return new JSONObject().put("response", new JSONArray().put(user));
        } catch (JSONException e) {
            return null;
        }
    }
}
