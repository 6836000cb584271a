package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/**
 * Stand-in for MPAndroidChart's Easing (the library is not served here); only the members this app calls.
 */
public class Easing {

    public interface EasingFunction extends TimeInterpolator {
    }

    public static final EasingFunction EaseInCubic = new EasingFunction() {
        @Override
        public float getInterpolation(float input) {
            return input * input * input;
        }
    };
}
