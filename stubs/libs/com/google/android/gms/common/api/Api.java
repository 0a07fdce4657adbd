// Stand-in for Google Play services' Api: an API that GoogleApiClient.Builder.addApi is given (here
// only LocationServices.API, which needs nothing set up).
package com.google.android.gms.common.api;

public final class Api {
}
