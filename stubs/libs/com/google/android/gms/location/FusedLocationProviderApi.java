// Stand-in for Google Play services' FusedLocationProviderApi. It hands on to
// android.location.LocationManager: each request listens to the GPS and network providers that
// are enabled when it is made, and passes every fix on to the app's LocationListener,
// LocationCallback (on the given looper, else the main looper) or PendingIntent (sent with the
// LocationResult in its fill-in Intent), as the fused provider does; a reading that both providers
// report is passed on once. Registrations live as long as the process, like the fused provider's
// own; listeners and callbacks go when their client disconnects.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER
    };

    private final List<Registration> mRegistrations = new ArrayList<>();

    FusedLocationProviderApi() {
    }

    static LocationManager locationManager(Context context) {
        return (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    static List<String> enabledProviders(Context context) {
        LocationManager locationManager = locationManager(context);
        List<String> all = locationManager.getAllProviders();
        List<String> enabled = new ArrayList<>();
        for (String provider : PROVIDERS) {
            if (all.contains(provider) && locationManager.isProviderEnabled(provider)) {
                enabled.add(provider);
            }
        }
        return enabled;
    }

    /** The newest last-known fix of the enabled providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = locationManager(client.getContext());
        Location newest = null;
        for (String provider : enabledProviders(client.getContext())) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       LocationListener listener) {
        register(client, request, listener, Looper.myLooper());
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       LocationCallback callback, Looper looper) {
        register(client, request, callback, looper);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       PendingIntent callbackIntent) {
        register(client, request, callbackIntent, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationCallback callback) {
        unregister(callback);
    }

    public void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        unregister(callbackIntent);
    }

    /** Called by GoogleApiClient.disconnect(): listeners and callbacks are bound to the client. */
    public synchronized void onClientDisconnected(GoogleApiClient client) {
        for (Registration registration : new ArrayList<>(mRegistrations)) {
            if (registration.mClient == client && !(registration.mKey instanceof PendingIntent)) {
                unregister(registration.mKey);
            }
        }
    }

    private synchronized void register(GoogleApiClient client, LocationRequest request,
                                       Object key, Looper looper) {
        // A second request with the same listener, callback or PendingIntent replaces the first.
        unregister(key);
        Context context = client.getContext().getApplicationContext();
        Registration registration = new Registration(context, client, request, key);
        mRegistrations.add(registration);
        LocationManager locationManager = locationManager(context);
        for (String provider : enabledProviders(context)) {
            locationManager.requestLocationUpdates(provider, 0, 0, registration,
                    looper != null ? looper : Looper.getMainLooper());
        }
    }

    private synchronized void unregister(Object key) {
        for (Registration registration : new ArrayList<>(mRegistrations)) {
            if (registration.mKey.equals(key)) {
                mRegistrations.remove(registration);
                locationManager(registration.mContext).removeUpdates(registration);
            }
        }
    }

    private synchronized boolean isRegistered(Registration registration) {
        return mRegistrations.contains(registration);
    }

    private final class Registration implements android.location.LocationListener {
        private final Context mContext;
        private final GoogleApiClient mClient;
        private final LocationRequest mRequest;
        private final Object mKey;
        private int mDelivered;
        private Location mLast;

        Registration(Context context, GoogleApiClient client, LocationRequest request, Object key) {
            mContext = context;
            mClient = client;
            mRequest = request;
            mKey = key;
        }

        @Override
        public void onLocationChanged(Location location) {
            // A fix already queued on the looper when the registration went is dropped.
            if (!isRegistered(this)) return;
            // The fused provider gives one location for a reading that both providers report.
            if (mLast != null && !location.getProvider().equals(mLast.getProvider())
                    && location.getLatitude() == mLast.getLatitude()
                    && location.getLongitude() == mLast.getLongitude()
                    && Math.abs(location.getTime() - mLast.getTime()) < 1000) return;
            mLast = location;
            mDelivered++;
            if (mDelivered >= mRequest.getNumUpdates()) {
                unregister(mKey);
            }
            LocationResult result = LocationResult.create(Collections.singletonList(location));
            if (mKey instanceof LocationListener) {
                ((LocationListener) mKey).onLocationChanged(location);
            } else if (mKey instanceof LocationCallback) {
                ((LocationCallback) mKey).onLocationResult(result);
            } else {
                Intent fillIn = new Intent();
                fillIn.putExtra(LocationResult.EXTRA_LOCATION_RESULT, result);
                try {
                    ((PendingIntent) mKey).send(mContext, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    // A cancelled PendingIntent ends its registration, as with the fused provider.
                    unregister(mKey);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
