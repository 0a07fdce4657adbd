// Stand-in for Google Maps' BitmapDescriptor: the image of a marker. The map draws nothing here,
// so the image is not kept.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
