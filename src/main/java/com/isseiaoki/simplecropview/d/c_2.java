package com.isseiaoki.simplecropview.d;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.view.animation.Interpolator;

/**
 * Drives progress with a ValueAnimator running from 0 to 1. Callbacks run on the thread that
 * started it.
 */
@TargetApi(14)
public class c_2 implements a, Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    private ValueAnimator a;
    /**
     * No-op default, so callbacks never need a null check. Passing null to b keeps the current
     * listener.
     */
    private b b = new b() {
        public void a() {
        }

        public void b(float fraction) {
        }

        public void c() {
        }
    };

    public c_2(Interpolator interpolator) {
        this.a = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.a.addListener(this);
        this.a.addUpdateListener(this);
        this.a.setInterpolator(interpolator);
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        this.b.b(animation.getAnimatedFraction());
    }

    public void onAnimationRepeat(Animator animation) {
    }

    /**
     * cancel() also reaches onAnimationEnd, so the listener's c() runs twice on a cancel.
     */
    public void onAnimationCancel(Animator animation) {
        this.b.c();
    }

    public void onAnimationEnd(Animator animation) {
        this.b.c();
    }

    public void onAnimationStart(Animator animation) {
        this.b.a();
    }

    public void a() {
        this.a.cancel();
    }

    public void c(long durationMs) {
        if (durationMs >= 0) {
            this.a.setDuration(durationMs);
        } else {
            this.a.setDuration(150);
        }
        this.a.start();
    }

    public void b(b listener) {
        if (listener != null) {
            this.b = listener;
        }
    }
}
