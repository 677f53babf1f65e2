// Stands in for Google Maps' BitmapDescriptorFactory (records the resource id or file name).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {}

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    public static BitmapDescriptor fromFile(String fileName) {
        return new BitmapDescriptor(0, fileName);
    }
}
