/*
 * Map clustering item that pairs a LatLng with its Shop: getPosition gives the clustering library
 * the coordinate, and getShop lets callers reach the shop behind a marker.
 */
package ru.briravik.db.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class Geofence implements ClusterItem {

    private LatLng mLatLng;
    private Shop mShop;

    public Geofence(LatLng latLng, Shop shop) {
        mLatLng = latLng;
        mShop = shop;
    }

    @Override
    public LatLng getPosition() {
        return mLatLng;
    }

    public Shop getShop() {
        return mShop;
    }
}
