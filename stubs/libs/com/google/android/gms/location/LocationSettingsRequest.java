// Stand-in for Google Play services' LocationSettingsRequest: the location requests to check the
// device settings for.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationSettingsRequest {

    private final List<LocationRequest> mLocationRequests;

    private LocationSettingsRequest(List<LocationRequest> locationRequests) {
        mLocationRequests = locationRequests;
    }

    public List<LocationRequest> getLocationRequests() {
        return mLocationRequests;
    }

    public static final class Builder {
        private final List<LocationRequest> mLocationRequests = new ArrayList<>();

        public Builder addLocationRequest(LocationRequest request) {
            mLocationRequests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(
                    Collections.unmodifiableList(new ArrayList<>(mLocationRequests)));
        }
    }
}
