package com.isseiaoki.simplecropview.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.view.animation.Interpolator;

/**
 * Drives progress with a ValueAnimator running from 0 to 1. Callbacks run on the thread that
 * started it.
 */
@TargetApi(14)
public class ValueAnimatorV14 implements SimpleValueAnimator, Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    private ValueAnimator animator;
    /**
     * No-op default, so callbacks never need a null check. Passing null to addAnimatorListener
     * keeps the current listener.
     */
    private SimpleValueAnimatorListener animatorListener = new SimpleValueAnimatorListener() {
        public void onAnimationStarted() {
        }

        public void onAnimationUpdated(float fraction) {
        }

        public void onAnimationFinished() {
        }
    };

    public ValueAnimatorV14(Interpolator interpolator) {
        this.animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.animator.addListener(this);
        this.animator.addUpdateListener(this);
        this.animator.setInterpolator(interpolator);
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        this.animatorListener.onAnimationUpdated(animation.getAnimatedFraction());
    }

    public void onAnimationRepeat(Animator animation) {
    }

    /**
     * cancel() also reaches onAnimationEnd, so the listener's onAnimationFinished() runs twice on
     * a cancel.
     */
    public void onAnimationCancel(Animator animation) {
        this.animatorListener.onAnimationFinished();
    }

    public void onAnimationEnd(Animator animation) {
        this.animatorListener.onAnimationFinished();
    }

    public void onAnimationStart(Animator animation) {
        this.animatorListener.onAnimationStarted();
    }

    public void cancelAnimation() {
        this.animator.cancel();
    }

    public void startAnimation(long durationMs) {
        if (durationMs >= 0) {
            this.animator.setDuration(durationMs);
        } else {
            this.animator.setDuration(150);
        }
        this.animator.start();
    }

    public void addAnimatorListener(SimpleValueAnimatorListener listener) {
        if (listener != null) {
            this.animatorListener = listener;
        }
    }
}
