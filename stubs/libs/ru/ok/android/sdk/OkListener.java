// Stand-in for the OK (Odnoklassniki) Android SDK's OkListener: the outcome of a sign-in step.
package ru.ok.android.sdk;

import org.json.JSONObject;

public interface OkListener {
    void onSuccess(JSONObject json);

    void onError(String error);
}
