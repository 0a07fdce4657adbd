// Stand-in for the Facebook Android SDK's AccessToken: the token of a sign-in through
// FacebookActivity, kept in memory as the current one once the login result is accepted. Only its
// expiry is read, so only that is kept.
package com.facebook;

import java.util.Date;

public class AccessToken {
    private static AccessToken sCurrentAccessToken;

    private final Date mExpires;

    public AccessToken(Date expires) {
        mExpires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    public boolean isExpired() {
        return new Date().after(mExpires);
    }
}
