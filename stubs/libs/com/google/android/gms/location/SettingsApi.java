// Stand-in for Google Play services' SettingsApi: the settings check answers SUCCESS when the GPS
// or network location provider is enabled, else RESOLUTION_REQUIRED.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(
            GoogleApiClient client, LocationSettingsRequest request) {
        boolean enabled = !FusedLocationProviderApi.enabledProviders(client.getContext()).isEmpty();
        Status status = new Status(enabled
                ? LocationSettingsStatusCodes.SUCCESS
                : LocationSettingsStatusCodes.RESOLUTION_REQUIRED);
        return new PendingResult<>(new LocationSettingsResult(status));
    }
}
