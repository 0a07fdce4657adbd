/*
 * Stores and reads the current sign-up step's tag in the app's default shared preferences under a
 * single key. Authorization writes it on every state switch and reads it once when it is created.
 */
package ru.briravik.authorization;

import android.content.Context;
import android.preference.PreferenceManager;

public class AuthorizationPreference {

    private static final String PREF_AUTH_STATE = "auth_state";

    public static void setAuthorizationState(Context context, String authTAG) {
        // apply() writes asynchronously and in-memory readers see the value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_AUTH_STATE, authTAG).apply();
    }

    public static String getAuthorizationState(Context context) {
        // Null when no step was ever saved, which leaves Authorization at its common-info default.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_AUTH_STATE, null);
    }
}
