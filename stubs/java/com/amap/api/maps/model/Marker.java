package com.amap.api.maps.model;

import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.animation.Animation;

/**
 * Stand-in for the AMap 3D SDK's Marker (see com.amap.api.maps.MapView); only the members this app
 * calls. A marker pinned by pixels stays at that point of the view, so its position is the place
 * under it for the current camera (none before it is pinned). Nothing is drawn, so an animation is
 * kept but not played.
 */
public final class Marker {
    private final AMap map;
    private Point pixels;
    private float zIndex;
    private Animation animation;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
    }

    public void setPositionByPixels(int x, int y) {
        pixels = new Point(x, y);
    }

    public LatLng getPosition() {
        return pixels != null ? map.getProjection().fromScreenLocation(pixels) : null;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public boolean startAnimation() {
        return animation != null;
    }
}
