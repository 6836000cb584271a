package com.amap.api.maps.model;

/** Stand-in for the AMap 3D SDK's BitmapDescriptor (see com.amap.api.maps.MapView): a marker icon's resource. */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
