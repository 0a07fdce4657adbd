// Stand-in for the OK (Odnoklassniki) Android SDK's OkAuthActivity (the sign-in screen): it signs in
// at once as the account in the system property "stubs.ok.account" (a JSON object of the user's
// users.getCurrentUser fields, e.g. {"uid":"570000000001","first_name":"Иван","last_name":"Петров",
// "name":"Иван Петров","gender":"male","birthday":"1990-02-01","email":"ivan@example.org"}) and
// finishes with RESULT_OK and a token, or with RESULT_CANCELED when no account is given.
package ru.ok.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class OkAuthActivity extends Activity {
    public static final String ACCOUNT_PROPERTY = "stubs.ok.account";
    static final int REQUEST_CODE = 0x4F4B;
    static final String EXTRA_ACCESS_TOKEN = "ok_access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (account() != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_ACCESS_TOKEN, UUID.randomUUID().toString().replace("-", ""));
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The signed-in account, or null when the property is not set. */
    static JSONObject account() {
        String json = System.getProperty(ACCOUNT_PROPERTY);
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(ACCOUNT_PROPERTY + ": " + e.getMessage(), e);
        }
    }
}
