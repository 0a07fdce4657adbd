// Stand-in for Google Maps' Marker: a marker on the map, keeping the options it was added with.
// remove() takes it off the map it is on.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final MarkerOptions mOptions;
    private final Collection<Marker> mOnMap;

    /** Made by GoogleMap.addMarker, which passes the collection of markers on the map. */
    public Marker(MarkerOptions options, Collection<Marker> onMap) {
        mOptions = options;
        mOnMap = onMap;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public void remove() {
        mOnMap.remove(this);
    }
}
