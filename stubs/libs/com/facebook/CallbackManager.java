// Stand-in for the Facebook Android SDK's CallbackManager: hands activity results to the SDK
// parts that registered for their request codes (LoginManager).
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    /** Returns false for results that are not Facebook's own. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
