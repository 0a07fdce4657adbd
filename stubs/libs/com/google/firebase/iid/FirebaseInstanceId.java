// Stand-in for Firebase's FirebaseInstanceId: the push token of this install, made once at random
// and kept in the app's SharedPreferences. The app context comes from FirebaseInitProvider, which
// is created with the app.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final String PREFERENCES = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId sInstance;
    private static Context sContext;

    private FirebaseInstanceId() {
    }

    public static synchronized void attach(Context context) {
        sContext = context.getApplicationContext();
    }

    public static boolean hasToken(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).contains(KEY_TOKEN);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) sInstance = new FirebaseInstanceId();
        return sInstance;
    }

    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            if (sContext == null) return null;
            SharedPreferences preferences =
                    sContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String token = preferences.getString(KEY_TOKEN, null);
            if (token == null) {
                // Shaped like an FCM token: an instance id, a colon, then the token proper.
                token = random(8) + ":" + random(105);
                preferences.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }

    private static String random(int bytes) {
        byte[] data = new byte[bytes];
        new SecureRandom().nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
