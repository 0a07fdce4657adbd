/*
 * Shows shops that have discounts as clustered markers on a map, follows the device location, and
 * filters the markers by a search expression. Once the map is ready, a one-shot worker thread
 * loads the shop-to-discount relations from storage and builds Geofence cluster items. It then
 * posts to a UI handler, which reclusters the map and passes the data to the host activity through
 * SalesFragmentCallbacks. The GoogleApiClient is built only after the map exists; it checks
 * location settings and then starts both callback and PendingIntent location updates.
 * mShowMyLocationUpdates decides whether the camera follows each fix: gestures, marker taps and
 * search turn it off, and a one-minute timer, the location button or a permission grant turn it
 * back on. Broadcast receivers are registered in onStart and removed in onStop; they trigger
 * reloads and show notifications.
 */
package ru.briravik.screens.sales;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.briravik.R;
import ru.briravik.common.FragmentActivity;
import ru.briravik.common.VisibleFragment;
import ru.briravik.db.models.City;
import ru.briravik.db.models.Discount;
import ru.briravik.db.models.Geofence;
import ru.briravik.db.models.Shop;
import ru.briravik.db.models.Stat;
import ru.briravik.db.storages.SpecificDiscountStorage;
import ru.briravik.db.storages.StatStorage;
import ru.briravik.db.utils.StatUtils;
import ru.briravik.db.wrappers.NotificationDiscountWrapper;
import ru.briravik.notifications.NotificationManager;
import ru.briravik.services.GeofenceTransitionService;
import ru.briravik.services.StatPushService;
import ru.briravik.utils.PermissionUtils;

/**
 * The host activity drives camera moves and search through the implemented interface. The fragment
 * reports back through the SalesFragmentCallbacks reference taken in onAttach.
 */
public class SalesFragment extends VisibleFragment implements SalesActivityCallbacksForSalesFragment {

    private static final String TAG = SalesFragment.class.getName();

    /**
     * These bundle keys are written in onSaveInstanceState and read back in
     * updateValuesFromBundle.
     */
    private static final String KEY_LOCATION = "LOCATION";
    private static final String KEY_SHOW_MY_LOCATION = "SHOW_MY_LOCATION";

    private GoogleMap mMap;
    private MapView mMapView;
    private ClusterManager mClusterManager;

    /**
     * While true, each location fix recenters the camera. It starts true so the first fix centers
     * the map. Together with mSearchIsActive it also decides whether the location button is
     * hidden.
     */
    private boolean mShowMyLocationUpdates = true;
    /**
     * While true, discount-update broadcasts are ignored and searchDiscountForExpression is
     * allowed to run. startSearch sets it and clearSearch clears it.
     */
    private boolean mSearchIsActive = false;

    private View mProgressView;

    private LocationRequest mLocationRequest;
    private GoogleApiClient mClient;
    private LocationSettingsRequest mLocationSettingsRequest;
    private Location mCurrentLocation;

    private static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * The fused provider is asked for a fix about every 5 seconds at high accuracy.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    private static final float CAMERA_ZOOM = 15f;
    private static final int REQUEST_LOCATION_PERMISSION = 2;

    /**
     * After a gesture or marker tap, ShowMyLocationTimerTask turns following back on after 60000
     * ms.
     */
    private static final int TIMER_DELAY_IN_MILLISECONDS = 60000;

    private Timer mTimer;
    private ShowMyLocationTimerTask mShowMyLocationTimerTask;

    private UpdateItemsThreadHandler mUpdateItemsThreadHandler;

    private SearchAsyncTask mSearchAsyncTask;

    private List<Geofence> mGeofences;

    private String mSearchExpression;

    /**
     * One shop key can map to several discounts. The whole field is replaced by fetchItems, by
     * search results and by clearSearch; it is never edited in place.
     */
    private Multimap<Shop, Discount> mRelationsShopDiscounts = ArrayListMultimap.create();

    /**
     * Holds the unfiltered relations while a search is active, so clearSearch can restore them. It
     * is null outside a search.
     */
    private Multimap<Shop, Discount> mTempRelationsShopDiscounts;

    private SalesFragmentCallbacks mSalesFragmentCallbacks;

    public static SalesFragment newInstance() {
        return new SalesFragment();
    }

    @Override
    public void onChangeCity(City city) {
        // Receivers and foreground location updates are stopped before the superclass handles the
        // change. The unregister helpers catch the exception thrown for a receiver that is not
        // registered, so running this before or after onStop does not crash.
        unregisterOnUpdateDiscountsReceiver();
        unregisterOnShowNotificationReceiver();

        if (mClient != null && mClient.isConnected()) {
            stopLocationUpdates();
        }

        super.onChangeCity(city);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This throws ClassCastException if the activity does not implement
        // SalesFragmentCallbacks. onDetach clears the reference.
        mSalesFragmentCallbacks = (SalesFragmentCallbacks) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained across activity recreation, so mClient, the relations and the
        // search state outlive the view, while onCreateView builds a new MapView.
        setRetainInstance(true);
        // mMapView is assigned only in onCreateView, so on a new instance this call is skipped.
        if (mMapView != null)
            mMapView.onCreate(savedInstanceState);
        updateValuesFromBundle(savedInstanceState);
    }

    private void updateValuesFromBundle(Bundle savedInstanceState) {
        // Each value is restored only if its key is present. A missing key keeps the default: no
        // location, following on.
        if (savedInstanceState != null && savedInstanceState.keySet().contains(KEY_LOCATION)) {
            mCurrentLocation = savedInstanceState.getParcelable(KEY_LOCATION);
        }

        if (savedInstanceState != null && savedInstanceState.keySet().contains(KEY_SHOW_MY_LOCATION)) {
            mShowMyLocationUpdates = savedInstanceState.getBoolean(KEY_SHOW_MY_LOCATION);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sales, container, false);

        mMapView = (MapView) v.findViewById(R.id.map_view);
        // MapView does not track the fragment lifecycle by itself, so every lifecycle method below
        // forwards to it. Here it is created and resumed at once.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;

                mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style_json));

                mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int reason) {
                        // Only user gestures stop following; camera animations from showMyLocation
                        // or showLocation report other reasons. The timer is replaced, so
                        // following returns one minute after the last gesture.
                        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                            mShowMyLocationUpdates = false;
                            mSalesFragmentCallbacks.NotShowNearestLocation();
                            setButtonsEnabledState();
                            cancelTimer();
                            startTimer();
                        }
                    }
                });

                mMap.getUiSettings().setCompassEnabled(false);
                mMap.getUiSettings().setMapToolbarEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);

                // The cluster manager and its renderer exist only after the map is ready.
                // notifyClusterDataSetChanged depends on this.
                mClusterManager = new ClusterManager(getActivity(), mMap);

                mClusterManager.setRenderer(new DiscountRender(getActivity(), mMap, mClusterManager));

                mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener() {
                    @Override
                    public boolean onClusterItemClick(ClusterItem clusterItem) {
                        // The cast holds because generateGeofences adds only Geofence items.
                        // Returning false leaves the map's default marker-click handling in place.
                        mShowMyLocationUpdates = false;
                        Shop shop = ((Geofence) clusterItem).getShop();
                        mSalesFragmentCallbacks.OnShopClick(shop);
                        setButtonsEnabledState();
                        cancelTimer();
                        startTimer();
                        return false;
                    }
                });

                // The ClusterManager receives marker clicks and camera-idle events, so it can
                // dispatch item clicks and recluster after zoom changes.
                mMap.setOnMarkerClickListener(mClusterManager);
                mMap.setOnCameraIdleListener(mClusterManager);

                // The progress view belongs to the activity layout. It stays visible until
                // mInitialLoadUIHandler receives the first load result.
                mProgressView = getActivity().findViewById(R.id.progress_view);
                mProgressView.setVisibility(View.VISIBLE);

                // Background thread that loads the items from the database and reports back
                // to the UI thread through the given handler.
                mUpdateItemsThreadHandler = new UpdateItemsThreadHandler(mInitialLoadUIHandler);

                // start the background thread to load data on it.
                mUpdateItemsThreadHandler.start();

                // The client is built only once the map is ready, so the onConnected path finds
                // mMap set. Before that, mClient stays null and onStart skips connect. A retained
                // fragment's client from the earlier view, reconnected by onStart, goes first.
                if (mClient != null) mClient.disconnect();
                buildGoogleApiClient();
                // The connection result arrives in onConnected, which starts location updates or
                // asks for the permission.
                mClient.connect();
            }
        });

        // The request must exist before buildLocationSettingsRequest adds it to the settings
        // check.
        createLocationRequests();
        buildLocationSettingsRequest();

        // Runs once per view creation, independent of the map.
        clearStatsIfNeeded();

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SalesActivity salesActivity = (SalesActivity) getActivity();
        // The button belongs to the activity. If it is absent, no listener is attached.
        View nearestLocationButton = salesActivity.myLocationButton;

        if (nearestLocationButton == null) return;

        nearestLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the permission and providers on, the button turns following back on and
                // cancels the return timer. Otherwise it asks for the permission, and
                // onRequestPermissionsResult carries on from there.
                if (checkPermissions() && PermissionUtils.checkLocationProvidersEnabled(getContext())) {
                    mSalesFragmentCallbacks.ShowNearestLocation();
                    mShowMyLocationUpdates = true;
                    setButtonsEnabledState();
                    setLocationEnabled();
                    showMyLocation();
                    stopTimer();
                } else {
                    requestPermissions();
                }
            }
        });
    }

    private void registerOnUpdateDiscountsReceiver() {
        // This receiver triggers a data reload through a new UpdateItemsThreadHandler.
        IntentFilter intentFilter = new IntentFilter("ru.briravik.GOT_DISCOUNTS");
        // Only senders holding the "ru.briravik.PRIVATE" permission can deliver to this
        // receiver.
        getActivity().registerReceiver(mOnUpdateDiscountsReceiver,
                intentFilter,
                "ru.briravik.PRIVATE",
                null);
    }

    private void unregisterOnUpdateDiscountsReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example when onChangeCity and onStop both run. The exception is
            // caught so repeated calls do not crash.
            getActivity().unregisterReceiver(mOnUpdateDiscountsReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void registerOnShowNotificationReceiver() {
        // The same permission requirement applies here as for the discount-update receiver.
        IntentFilter intentFilter = new IntentFilter("ru.briravik.ACTION_SHOW_NOTIFICATION");
        getActivity().registerReceiver(mOnShowNotificationReceiver,
                intentFilter,
                "ru.briravik.PRIVATE",
                null);
    }

    private void unregisterOnShowNotificationReceiver() {
        try {
            getActivity().unregisterReceiver(mOnShowNotificationReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void registerOnShowNotificationDelayedReceiver() {
        // This receiver also requires the "ru.briravik.PRIVATE" permission from its senders.
        IntentFilter intentFilter = new IntentFilter("ru.briravik.ACTION_SHOW_DELAYED_NOTIFICATION");
        getActivity().registerReceiver(mOnShowNotificationDelayedReceiver,
                intentFilter,
                "ru.briravik.PRIVATE",
                null);
    }

    private void unregisterOnShowNotificationDelayedReceiver() {
        try {
            getActivity().unregisterReceiver(mOnShowNotificationDelayedReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void createLocationRequests() {
        // The request is shared by the settings check and by both foreground and background
        // updates.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private PendingIntent getBackgroundLocationCallbackPendingIntent() {
        // The same component and request code 0 produce a matching PendingIntent each time. So the
        // one passed to stopBackgroundLocationUpdates refers to the one registered in
        // startLocationUpdates. FLAG_UPDATE_CURRENT keeps an existing PendingIntent and only
        // replaces its extras.
        Intent intent = new Intent(getActivity(), GeofenceTransitionService.class);
        return PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void buildLocationSettingsRequest() {
        // startLocationUpdates passes this to SettingsApi, so the device settings are checked
        // against the same interval and priority.
        LocationSettingsRequest.Builder locationSettingsRequestBuilder = new LocationSettingsRequest.Builder();
        locationSettingsRequestBuilder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = locationSettingsRequestBuilder.build();
    }

    @Override
    public void onStart() {
        super.onStart();

        mMapView.onStart();

        // mClient is null until the map is ready. After that, each start reconnects the client
        // that onStop disconnected, and onConnected restarts the updates.
        if (mClient != null) {
            mClient.connect();
        }

        // Receivers live from onStart to onStop, so broadcasts are handled only while the fragment
        // is started.
        registerOnUpdateDiscountsReceiver();
        registerOnShowNotificationReceiver();
        registerOnShowNotificationDelayedReceiver();

        // Every start pushes the current data to the activity. Before the first load finishes,
        // this is the empty multimap created with the field.
        mSalesFragmentCallbacks.OnDiscountsUpdated(mRelationsShopDiscounts);

        // cancelTimer followed by startTimer replaces any pending timer with a new one-minute one.
        if (mShowMyLocationUpdates) {
            cancelTimer();
            startTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        mMapView.onStop();

        // Only the callback updates are removed here. The PendingIntent updates to
        // GeofenceTransitionService stay registered after the disconnect.
        if (mClient != null && mClient.isConnected()) {
            stopLocationUpdates();
            mClient.disconnect();
        }

        unregisterOnUpdateDiscountsReceiver();
        unregisterOnShowNotificationReceiver();
        unregisterOnShowNotificationDelayedReceiver();

        // Unlike cancelTimer, stopTimer also drops the Timer reference.
        stopTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this point, any code path that calls mSalesFragmentCallbacks finds it null.
        mSalesFragmentCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mMapView.onSaveInstanceState(outState);

        // mCurrentLocation may be null here; updateValuesFromBundle then restores null.
        outState.putParcelable(KEY_LOCATION, mCurrentLocation);
        outState.putBoolean(KEY_SHOW_MY_LOCATION, mShowMyLocationUpdates);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void MoveToLocation(LatLng location) {
        // Following is turned off first, so the next location fix does not pull the camera back.
        // No return timer is started on this path.
        mShowMyLocationUpdates = false;
        showLocation(location);
        setButtonsEnabledState();
    }

    @Override
    public void searchDiscountForExpression(String searchExpression) {
        // The call is ignored unless startSearch ran first. A running task is cancelled with
        // cancel(true), so its onPostExecute does not run and only the latest expression's result
        // is applied.
        if (!mSearchIsActive) return;
        mSearchExpression = searchExpression;
        if (mSearchAsyncTask != null) {
            mSearchAsyncTask.cancel(true);
            mSearchAsyncTask = null;
        }
        mSearchAsyncTask = new SearchAsyncTask();
        mSearchAsyncTask.execute(mSearchExpression);
    }

    @Override
    public void startSearch() {
        mSearchIsActive = true;
        mShowMyLocationUpdates = false;
        setButtonsEnabledState();
        // Copies the current relations so clearSearch can restore them. A second call during a
        // search overwrites the snapshot with whatever is loaded at that moment.
        mTempRelationsShopDiscounts = ArrayListMultimap.create(mRelationsShopDiscounts);
    }

    @Override
    public void clearSearch() {
        mSearchIsActive = false;
        // Clearing the search turns following back on and recenters if a location is known.
        mShowMyLocationUpdates = true;
        setButtonsEnabledState();
        showMyLocation();
        mSearchExpression = null;
        if (mSearchAsyncTask != null) {
            mSearchAsyncTask.cancel(true);
            mSearchAsyncTask = null;
        }

        // This needs a snapshot from startSearch, because the copy is made from
        // mTempRelationsShopDiscounts.
        mRelationsShopDiscounts = ArrayListMultimap.create(mTempRelationsShopDiscounts);
        mTempRelationsShopDiscounts = null;

        generateGeofences();
        notifyClusterDataSetChanged();
        mSalesFragmentCallbacks.OnDiscountsUpdated(mRelationsShopDiscounts);
    }

    private void clearStatsIfNeeded() {
        // Picks view-discount, enter-discount and enter-code stats using the StatUtils filters. It
        // deletes them from local storage and passes the same three lists to StatPushService. If
        // all three lists are empty, nothing happens.
        StatStorage statStorage = StatStorage.get(getActivity());
        List<Stat> stats = statStorage.getStats();
        List<Stat> viewDiscountStats = StatUtils.filteredViewDiscountStatsAfter24HoursAgo(stats);
        List<Stat> enterDiscountStats = StatUtils.filteredEnterDiscountStatsAfter24HoursAgo(stats);
        List<Stat> enterCodeStats = StatUtils.filteredEnterCodeStatsAfter24HoursAgo(stats);
        List<Stat> allStats = new ArrayList<>();
        allStats.addAll(viewDiscountStats);
        allStats.addAll(enterDiscountStats);
        allStats.addAll(enterCodeStats);
        if (!allStats.isEmpty()) {
            StatUtils.deleteStats(statStorage, allStats);
            getActivity().startService(StatPushService.newIntent(getActivity(), enterDiscountStats, enterCodeStats, viewDiscountStats));
        }
    }

    private void fetchItems() {
        // Runs on the worker thread and replaces the field reference. The UI thread reads it only
        // after the finish message arrives.
        mRelationsShopDiscounts = SpecificDiscountStorage
                .get(getActivity())
                .getActiveFlagmanNotEndedDiscounts();
    }

    /**
     * Synchronized because it runs on the worker thread, while notifyClusterDataSetChanged reads
     * mGeofences on the UI thread. keySet holds each shop once, so 3 shops with 5 discounts in
     * total give 3 items.
     */
    private synchronized void generateGeofences() {
        mGeofences = new ArrayList<Geofence>();
        for (Shop shop : mRelationsShopDiscounts.keySet()) {
            mGeofences.add(new Geofence(new LatLng(shop.getLt(), shop.getLn()), shop));
        }
    }

    private synchronized void notifyClusterDataSetChanged() {
        // A full rebuild: it clears every item, adds the current list and forces a recluster.
        // mClusterManager exists only after onMapReady.
        mClusterManager.clearItems();
        mClusterManager.addItems(mGeofences);
        mClusterManager.cluster();
    }

    private void buildGoogleApiClient() {
        mClient = new GoogleApiClient.Builder(getActivity().getBaseContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        // On every connection, it either starts updates or asks for the
                        // permission. It then refreshes the button, the my-location layer and the
                        // camera.
                        if (checkPermissions() && PermissionUtils.checkLocationProvidersEnabled(getContext())) {
                            startLocationUpdates();
                        } else {
                            requestPermissions();
                        }

                        updateUI();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .build();
    }

    @SuppressWarnings({"MissingPermission"})
    private void startLocationUpdates() {
        // Location settings are checked before any updates are requested. RESOLUTION_REQUIRED
        // opens the system dialog, whose result comes back to onActivityResult under
        // REQUEST_CHECK_SETTINGS.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mClient, mLocationSettingsRequest);
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // The callback runs on the looper of the thread that delivers this result.
                        // A second, PendingIntent-based request sends fixes to
                        // GeofenceTransitionService.
                        LocationServices.FusedLocationApi.requestLocationUpdates(mClient, mLocationRequest, mLocationCallback, Looper.myLooper());
                        LocationServices.FusedLocationApi.requestLocationUpdates(mClient, mLocationRequest, getBackgroundLocationCallbackPendingIntent());
                        updateUI();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        updateUI();
                        break;
                }
            }
        });
    }

    private void stopLocationUpdates() {
        // Removes only the callback registration; the PendingIntent registration is left in place.
        LocationServices.FusedLocationApi.removeLocationUpdates(mClient, mLocationCallback);
    }

    private void stopBackgroundLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mClient, getBackgroundLocationCallbackPendingIntent());
    }

    /**
     * This is static so it can be called without a fragment instance. It rebuilds the matching
     * PendingIntent (same service, request code 0) and cancels it.
     */
    public static void cancelBackgroundLocationUpdates(Context context) {
        Intent intent = new Intent(context, GeofenceTransitionService.class);
        PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT).cancel();
    }

    private void showMyLocation() {
        // Does nothing before the first fix. The catch covers calls made before onMapReady sets
        // mMap.
        if (mCurrentLocation != null) {
            LatLng currentLatLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
            cameraPositionBuilder.zoom(CAMERA_ZOOM);
            cameraPositionBuilder.target(currentLatLng);

            try {
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build()));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike showMyLocation, this takes an explicit target and does not check the stored location.
     * It still tolerates a missing map.
     */
    private void showLocation(LatLng location) {
        CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
        cameraPositionBuilder.zoom(CAMERA_ZOOM);
        cameraPositionBuilder.target(location);

        try {
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPositionBuilder.build()));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CHECK_SETTINGS is handled. RESULT_OK starts updates again, which repeats
        // the settings check. The UI refresh runs for any result code.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS: {
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        startLocationUpdates();
                        break;
                    }
                }
                updateUI();
            }
        }
    }

    /**
     * Refreshes the button visibility and the my-location layer, and recenters only while
     * following.
     */
    private void updateUI() {
        setButtonsEnabledState();
        setLocationEnabled();
        if (mShowMyLocationUpdates) {
            showMyLocation();
        }
    }

    private void setButtonsEnabledState() {
        SalesActivity salesActivity = (SalesActivity) getActivity();
        View nearestLocationButton = salesActivity.myLocationButton;
        // The button is hidden only when the permission, the providers and either following or
        // search all hold. For example, with the permission granted, providers on, following off
        // and no search, it is VISIBLE. Without the permission it is always visible, so tapping it
        // requests the permission.
        nearestLocationButton.setVisibility(checkPermissions() &&
                PermissionUtils.checkLocationProvidersEnabled(getActivity()) &&
                (mShowMyLocationUpdates || mSearchIsActive) ? View.GONE : View.VISIBLE);
    }

    @SuppressWarnings({"MissingPermission"})
    private void setLocationEnabled() {
        try {
            // The blue-dot layer is shown only when both the permission and the providers check
            // pass. The catch covers a null mMap.
            mMap.setMyLocationEnabled(checkPermissions() && PermissionUtils.checkLocationProvidersEnabled(getActivity()));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private boolean checkPermissions() {
        // Only ACCESS_FINE_LOCATION is checked; coarse location alone counts as no permission.
        return ContextCompat.checkSelfPermission(getActivity(),
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        PermissionUtils.requestPermission(this, REQUEST_LOCATION_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @SuppressWarnings({"MissingPermission"})
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Check if the only required permission has been granted
        switch (requestCode) {
            // When the permission is granted, following resumes and updates start. The UI refresh
            // runs whether the permission was granted or not.
            case REQUEST_LOCATION_PERMISSION: {
                if (PermissionUtils.isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    mSalesFragmentCallbacks.ShowNearestLocation();
                    mShowMyLocationUpdates = true;
                    showMyLocation();
                    setButtonsEnabledState();
                    stopTimer();
                    startLocationUpdates();
                }
                updateUI();
                break;
            }
        }
    }

    private void startTimer() {
        // A new Timer is created on every call, because a cancelled Timer cannot schedule again.
        mTimer = new Timer();
        mShowMyLocationTimerTask = new ShowMyLocationTimerTask();
        mTimer.schedule(mShowMyLocationTimerTask, TIMER_DELAY_IN_MILLISECONDS);
    }

    private void cancelTimer() {
        // Cancels but keeps the reference. Callers always follow it with startTimer, which
        // replaces the reference.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }


    // UIHandler is used by the background thread to send data (ie Discounts data)
    // back to the main UI thread so that it can be redrawn.
    private final Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A load that ends after the user has left the screen has nothing to show.
            if (!isAdded()) return;
            // Used for reloads started by the discount-update broadcast. Unlike the initial-load
            // handler, it does not touch the progress view or the search.
            switch (msg.what) {
                case UpdateItemsThreadHandler.UPDATE_ITEMS_FINISHED:
                    notifyClusterDataSetChanged();
                    mSalesFragmentCallbacks.OnDiscountsUpdated(mRelationsShopDiscounts);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles only the first load started in onMapReady. It also hides the progress view. If a
     * search was active, for example in a retained fragment given a new view, it takes a new
     * snapshot and reruns the stored expression.
     */
    private final Handler mInitialLoadUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A load that ends after the user has left the screen has nothing to show.
            if (!isAdded()) return;
            switch (msg.what) {
                case UpdateItemsThreadHandler.UPDATE_ITEMS_FINISHED:
                    notifyClusterDataSetChanged();
                    mProgressView.setVisibility(View.GONE);
                    mSalesFragmentCallbacks.OnDiscountsUpdated(mRelationsShopDiscounts);
                    if (mSearchIsActive) {
                        startSearch();
                        searchDiscountForExpression(mSearchExpression);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores each fix, recenters while following, and forwards the fix to the activity. The stored
     * fix is also passed to notifications.
     */
    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            mCurrentLocation = locationResult.getLastLocation();
            if (mShowMyLocationUpdates) {
                showMyLocation();
            }
            mSalesFragmentCallbacks.OnLocationChanged(mCurrentLocation);
        }
    };

    /**
     * A one-shot worker. Once its looper is ready, it posts FETCH_ITEMS to itself, and that step
     * posts GENERATE_GEOFENCES. Both steps run in that order on this thread before the finish
     * message goes to the UI handler.
     */
    private class UpdateItemsThreadHandler extends HandlerThread {
        private static final int FETCH_ITEMS = 1;
        private static final int GENERATE_GEOFENCES = 2;

        /**
         * This shares the value 1 with FETCH_ITEMS but is sent to a different handler, so the two
         * do not clash.
         */
        public static final int UPDATE_ITEMS_FINISHED = 1;

        private Handler mHandler;
        /**
         * This field shadows the fragment's mUIHandler. It holds whichever handler was passed to
         * the constructor.
         */
        private Handler mUIHandler;

        /**
         * Constructor, setup the initial state.
         */
        UpdateItemsThreadHandler(@Nullable Handler handler) {
            super(UpdateItemsThreadHandler.class.getName());
            mUIHandler = handler;
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();

            // The handler is created here because the thread's looper exists only once
            // onLooperPrepared runs.
            mHandler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case FETCH_ITEMS:
                            fetchItems();
                            sendEmptyMessage(GENERATE_GEOFENCES);
                            break;
                        case GENERATE_GEOFENCES:
                            generateGeofences();
                            if (mUIHandler != null) {
                                mUIHandler.sendEmptyMessage(UPDATE_ITEMS_FINISHED);
                            }
                            // One load per thread: the next load starts a new one.
                            quit();
                            break;
                    }
                }
            };
            startUpdateItems();
        }

        /**
         * Start requesting data
         */
        private void startUpdateItems() {
            mHandler.sendEmptyMessage(FETCH_ITEMS);
        }
    }

    /**
     * TimerTask runs on the Timer's own thread, so the UI work is posted to the main thread. It
     * turns following back on and recenters.
     */
    private class ShowMyLocationTimerTask extends TimerTask {
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSalesFragmentCallbacks.ShowNearestLocation();
                    mShowMyLocationUpdates = true;
                    showMyLocation();
                    setButtonsEnabledState();
                }
            });
        }
    }

    private final BroadcastReceiver mOnUpdateDiscountsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While a search is active, reloads are skipped so the filtered results stay on
            // screen. Each broadcast otherwise starts a new worker that reports to mUIHandler.
            if (!mSearchIsActive) {
                mUpdateItemsThreadHandler = new UpdateItemsThreadHandler(mUIHandler);
                mUpdateItemsThreadHandler.start();
            }
        }
    };

    private final BroadcastReceiver mOnShowNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the ordered-broadcast result code. It proceeds only while the code is
            // RESULT_OK, then sets RESULT_CANCELED so later receivers see that the notification
            // was already shown.
            if (getResultCode() != Activity.RESULT_OK) {
                return;
            }
            setResultCode(Activity.RESULT_CANCELED);
            NotificationDiscountWrapper notificationDiscountWrapper = intent.getParcelableExtra("NOTIFICATION_DISCOUNT_WRAPPER");
            NotificationManager.getSwipeableNotificationWrapper((FragmentActivity) getActivity(), notificationDiscountWrapper, mCurrentLocation)
                    .show();
        }
    };

    private final BroadcastReceiver mOnShowNotificationDelayedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike the other notification receiver, this one does not check the incoming result
            // code before setting RESULT_CANCELED.
            setResultCode(Activity.RESULT_CANCELED);
            String content = intent.getStringExtra("content");
            NotificationManager.getSwipeableDelayedNotificationWrapper((FragmentActivity) getActivity(), content)
                    .show();
        }
    };

    /**
     * Queries storage off the UI thread for the first passed expression only.
     */
    class SearchAsyncTask extends AsyncTask<String, Void, Multimap<Shop, Discount>> {

        @Override
        protected Multimap<Shop, Discount> doInBackground(String... searchExpression) {
            return SpecificDiscountStorage
                    .get(getActivity())
                    .searchRelationsShopDiscountsForExpression(searchExpression[0]);
        }

        @Override
        protected void onPostExecute(Multimap<Shop, Discount> relationsShopDiscounts) {
            // The result is dropped if the fragment is no longer added. Otherwise it replaces the
            // data and rebuilds the markers, then centers on the nearest shop reported by the
            // activity, if there is one.
            if (!isAdded()) return;
            mRelationsShopDiscounts = relationsShopDiscounts;
            generateGeofences();
            notifyClusterDataSetChanged();
            mSalesFragmentCallbacks.OnDiscountsUpdated(mRelationsShopDiscounts);
            LatLng shopLocation = mSalesFragmentCallbacks.getNearestShopLocation();

            if (shopLocation != null) {
                showLocation(shopLocation);
            }
        }
    }
}
