package com.isseiaoki.simplecropview.animation;

/**
 * Animation driver, implemented by ValueAnimatorV14 with a ValueAnimator and by ValueAnimatorV8
 * with a timer.
 */
public interface SimpleValueAnimator {
    // Cancels the running animation
    void cancelAnimation();

    // Sets the listener notified of start, progress and end
    void addAnimatorListener(SimpleValueAnimatorListener listener);

    // Starts the animation; a negative duration falls back to 150 ms
    void startAnimation(long duration);
}
