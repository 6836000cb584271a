package com.amap.api.maps.model;

/** Stand-in for the AMap 3D SDK's BitmapDescriptorFactory (see com.amap.api.maps.MapView); only the member this app calls. */
public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
