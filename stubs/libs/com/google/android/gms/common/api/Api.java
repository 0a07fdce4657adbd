// Stand-in for Google Play services' Api: names an API that GoogleApiClient.Builder.addApi is given.
package com.google.android.gms.common.api;

public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
