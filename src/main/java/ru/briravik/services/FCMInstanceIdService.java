/*
 * Handles Firebase token refreshes. It saves the new push token in SettingsPreference and, for a
 * logged-in user, registers it with the server.
 */
package ru.briravik.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import ru.briravik.db.models.User;
import ru.briravik.db.storages.SettingsPreference;
import ru.briravik.network.RequestApi;

public class FCMInstanceIdService extends FirebaseInstanceIdService {
    private static final String TAG = FCMInstanceIdService.class.getName();

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        SettingsPreference.setPushToken(this, refreshedToken);


        // Register the new token on the server only when the user is logged in.
        if ( ! User.get(this).getToken().isEmpty()) sendRegistrationToServer();

    }


    private void sendRegistrationToServer()  {
        // Runs synchronously with no result callback, so the outcome of the registration is not
        // checked here.
        RequestApi.registerPush(null)
                .executeSync();
    }
}
