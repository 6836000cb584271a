package com.amap.api.maps;

/** Stand-in for the AMap 3D SDK's UiSettings (see MapView): the map draws no controls, so these do nothing. */
public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
