package com.amap.api.maps;

import android.location.Location;

/** Stand-in for the AMap 3D SDK's LocationSource (see MapView): the app feeds the map's location layer. */
public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
