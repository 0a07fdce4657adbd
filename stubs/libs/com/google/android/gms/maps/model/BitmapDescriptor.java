// Stand-in for Google Maps' BitmapDescriptor: the image of a marker. The map draws nothing here,
// so it just keeps the Bitmap (getBitmap() lets a test look at it).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
