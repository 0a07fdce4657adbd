// Stand-in for Google Maps' BitmapDescriptorFactory: marker images from bitmaps.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        if (image == null) throw new NullPointerException("null bitmap");
        return new BitmapDescriptor();
    }
}
