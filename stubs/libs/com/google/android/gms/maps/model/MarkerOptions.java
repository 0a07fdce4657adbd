// Stand-in for Google Maps' MarkerOptions: the position and icon of a marker to add. The map draws
// nothing, so only the position is kept.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
