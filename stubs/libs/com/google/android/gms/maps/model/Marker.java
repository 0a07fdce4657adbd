// Stand-in for Google Maps' Marker: a marker on the map, keeping the options it was added with.
// remove() takes it off the map it is on.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final String mId;
    private final MarkerOptions mOptions;
    private final Collection<Marker> mOnMap;

    /** Made by GoogleMap.addMarker, which passes the collection of markers on the map. */
    public Marker(String id, MarkerOptions options, Collection<Marker> onMap) {
        mId = id;
        mOptions = options;
        mOnMap = onMap;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public MarkerOptions getOptions() {
        return mOptions;
    }

    public void remove() {
        mOnMap.remove(this);
    }

    @Override
    public String toString() {
        return "Marker{" + mId + " at " + mOptions.getPosition() + "}";
    }
}
