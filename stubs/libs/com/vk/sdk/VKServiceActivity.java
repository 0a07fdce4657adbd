// Stand-in for the VK Android SDK's VKServiceActivity (the sign-in screen): it signs in at once as
// the account in the system property "stubs.vk.account" (a JSON object of the user's VK fields,
// e.g. {"id":1,"first_name":"Иван","last_name":"Петров","email":"ivan@example.org","sex":2,
// "bdate":"1.2.1990","career":[{"position":"Инженер"}]}) and finishes with RESULT_OK and a token,
// or with RESULT_CANCELED when no account is given.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class VKServiceActivity extends Activity {
    public static final String ACCOUNT_PROPERTY = "stubs.vk.account";
    static final int REQUEST_CODE = 0x564B;
    static final String EXTRA_ACCESS_TOKEN = "vk_access_token";
    static final String EXTRA_USER_ID = "vk_user_id";
    static final String EXTRA_EMAIL = "vk_email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject account = account();
        if (account != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_ACCESS_TOKEN, UUID.randomUUID().toString().replace("-", ""));
            data.putExtra(EXTRA_USER_ID, account.optString("id", null));
            data.putExtra(EXTRA_EMAIL, account.optString("email", null));
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** The signed-in account, or null when the property is not set. */
    public static JSONObject account() {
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
