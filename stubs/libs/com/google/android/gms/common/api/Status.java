// Stand-in for Google Play services' Status: a status code. No Play services host exists here, so
// there is no settings dialog to start a resolution with.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

public final class Status implements Result {

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    /**
     * The real one shows Play services' "turn on location" dialog. That dialog does not exist
     * here, so nothing is started and no activity result comes back.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
    }
}
