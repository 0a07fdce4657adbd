// Stand-in for the Facebook Android SDK's FacebookActivity (the sign-in screen): it signs in at
// once as the account in the system property "stubs.fb.account" (a JSON object of the user's
// Graph API /me fields, e.g. {"id":"10001","name":"Иван Петров","first_name":"Иван",
// "last_name":"Петров","email":"ivan@example.org","gender":"male","birthday":"02/01/1990",
// "work":[{"position":{"name":"Инженер"}}]}) and finishes with RESULT_OK and a token, or with
// RESULT_CANCELED when no account is given.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class FacebookActivity extends Activity {
    public static final String ACCOUNT_PROPERTY = "stubs.fb.account";
    public static final String EXTRA_ACCESS_TOKEN = "fb_access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject account = account();
        if (account != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_ACCESS_TOKEN, UUID.randomUUID().toString().replace("-", ""));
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
