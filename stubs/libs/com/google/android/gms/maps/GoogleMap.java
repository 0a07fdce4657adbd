// Stand-in for Google Maps' GoogleMap. It draws nothing; it keeps the markers, camera and
// marker-click listener that the app gives it, for tests to read. A camera move tells the
// move-started listener at once and the idle listener on the main looper afterwards, as a finished
// move does on a real map. clickMarker stands for the user's tap on a marker. The style (whose
// JSON it checks), UI flags and my-location layer are not kept.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    // A new map shows the whole world.
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private final UiSettings mUiSettings = new UiSettings();
    private OnCameraMoveStartedListener mOnCameraMoveStartedListener;
    private OnCameraIdleListener mOnCameraIdleListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mCameraIdle = new Runnable() {
        @Override
        public void run() {
            if (mOnCameraIdleListener != null) mOnCameraIdleListener.onCameraIdle();
        }
    };

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    /** The markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /** Checks the style: false when its JSON is not a style array, as the real map reports. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style == null) return true;
        try {
            new JSONArray(style.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void animateCamera(CameraUpdate update) {
        move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /**
     * The user tapping a marker: the click listener goes first; unless it returns true, the map
     * centres on the marker as its default handling does.
     */
    public void clickMarker(Marker marker) {
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        move(new CameraUpdate(new CameraPosition(marker.getPosition(), mCameraPosition.zoom)),
                OnCameraMoveStartedListener.REASON_API_ANIMATION);
    }

    private void move(CameraUpdate update, int reason) {
        if (mOnCameraMoveStartedListener != null) {
            mOnCameraMoveStartedListener.onCameraMoveStarted(reason);
        }
        mCameraPosition = update.mCameraPosition;
        // One idle event after the last of several quick moves.
        mHandler.removeCallbacks(mCameraIdle);
        mHandler.post(mCameraIdle);
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        mOnCameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }
}
