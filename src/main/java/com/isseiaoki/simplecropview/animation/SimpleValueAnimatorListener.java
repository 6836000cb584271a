package com.isseiaoki.simplecropview.animation;

/**
 * Listener for SimpleValueAnimator. ValueAnimatorV14 calls it on the animator's thread,
 * ValueAnimatorV8 on its executor thread.
 */
public interface SimpleValueAnimatorListener {
    // Called when the animation starts
    void onAnimationStarted();

    // Called with the current animated fraction
    void onAnimationUpdated(float fraction);

    // Called when the animation ends or is cancelled
    void onAnimationFinished();
}
