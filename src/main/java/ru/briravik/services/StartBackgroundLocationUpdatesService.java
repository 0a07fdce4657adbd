/*
 * Registers background high-accuracy fused location updates, which are delivered to
 * GeofenceTransitionService through a PendingIntent. onHandleIntent builds the location request,
 * wraps it in a settings request and connects a GoogleApiClient. The rest happens later in
 * callbacks: on connection the fine location permission is checked, the device's location settings
 * are verified, and updates are requested only on SUCCESS, after which the client is disconnected.
 * isBackgroundLocationUpdatesOn detects an existing registration by looking up that same
 * PendingIntent.
 */
package ru.briravik.services;

import android.Manifest;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class StartBackgroundLocationUpdatesService extends IntentService {

    /**
     * Requested update interval of 5000 ms, about one update every five seconds.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    private static final String TAG =
            StartBackgroundLocationUpdatesService.class.getCanonicalName();
    private GoogleApiClient mClient;
    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;

    public static Intent newIntent(Context context) {
        return new Intent(context, StartBackgroundLocationUpdatesService.class);
    }

    /**
     * FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this is true only while
     * one exists that matches the registration target (the same service with request code 0).
     */
    public static boolean isBackgroundLocationUpdatesOn(Context context) {
        Intent intent = new Intent(context, GeofenceTransitionService.class);
        PendingIntent pendingIntent =
                PendingIntent.getService(
                        context, 0, intent, PendingIntent.FLAG_NO_CREATE
                );
        return pendingIntent != null;
    }

    public StartBackgroundLocationUpdatesService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The order matters: the settings request is built from mLocationRequest, and the client
        // callbacks use both, so both must exist before connect is called.
        createLocationRequests();
        buildLocationSettingsRequest();
        buildGoogleApiClient();
    }

    private void buildGoogleApiClient() {
        mClient = new GoogleApiClient.Builder(getBaseContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        // Without the fine location permission nothing is registered and the
                        // client is disconnected.
                        if (checkPermissions()) {
                            startLocationUpdates();
                        } else {
                            mClient.disconnect();
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .build();
        // connect returns at once; onConnected runs later, possibly after onHandleIntent has
        // already returned.
        mClient.connect();
    }

    private void createLocationRequests() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }

    private PendingIntent getBackgroundLocationCallbackPendingIntent() {
        Intent intent = new Intent(this, GeofenceTransitionService.class);
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent, so repeated starts
        // register against the same target that isBackgroundLocationUpdatesOn looks up.
        return PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void startLocationUpdates() {
        LocationServices.SettingsApi.checkLocationSettings(
                mClient, mLocationSettingsRequest
        ).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                // Any status other than SUCCESS, such as settings that need resolution, leaves
                // updates unregistered; the client is disconnected in either case.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS: {
                        LocationServices.FusedLocationApi.requestLocationUpdates(
                                mClient, mLocationRequest,
                                getBackgroundLocationCallbackPendingIntent()
                        );
                        break;
                    }
                }
                // The PendingIntent registration outlives the client, so it is not needed any more.
                mClient.disconnect();
            }
        });
    }

    private boolean checkPermissions() {
        int permissionState =
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }
}
