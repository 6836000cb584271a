package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

/** Stand-in for the AMap 3D SDK's marker Animation (see com.amap.api.maps.MapView): its settings only. */
public class Animation {
    Interpolator interpolator;
    long duration;

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
