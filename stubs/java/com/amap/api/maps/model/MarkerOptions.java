package com.amap.api.maps.model;

/** Stand-in for the AMap 3D SDK's MarkerOptions (see com.amap.api.maps.MapView); only the members this app calls. */
public final class MarkerOptions {
    float anchorU = 0.5f;
    float anchorV = 1f;
    BitmapDescriptor icon;

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
