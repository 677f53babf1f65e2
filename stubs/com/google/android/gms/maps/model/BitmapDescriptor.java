// Stands in for Google Maps' BitmapDescriptor: records where the image comes from, nothing is decoded.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;
    public final String fileName;

    BitmapDescriptor(int resourceId, String fileName) {
        this.resourceId = resourceId;
        this.fileName = fileName;
    }
}
