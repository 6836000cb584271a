package com.isseiaoki.simplecropview.animation;

import android.os.SystemClock;
import android.view.animation.Interpolator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Timer-based driver. Callbacks run on the executor thread, not the UI thread.
 */
public class ValueAnimatorV8 implements SimpleValueAnimator {
    /**
     * The tick period rounds to 33 ms, which is about 30 updates per second.
     */
    private static final int UPDATE_SPAN = Math.round(33.333332f);
    ScheduledExecutorService executor;
    long start;
    boolean isAnimationStarted;
    long duration;
    private SimpleValueAnimatorListener animatorListener = new SimpleValueAnimatorListener() {
        public void onAnimationStarted() {
        }

        public void onAnimationUpdated(float fraction) {
        }

        public void onAnimationFinished() {
        }
    };
    private final Runnable updateRunnable = new Runnable() {
        public void run() {
            long t = SystemClock.uptimeMillis();
            long dt = t - ValueAnimatorV8.this.start;
            // The end is noticed on the first tick past the duration. With 150 ms, the last
            // fraction passed is for about 132 ms before onAnimationFinished() fires.
            if (dt > ValueAnimatorV8.this.duration) {
                ValueAnimatorV8.this.isAnimationStarted = false;
                ValueAnimatorV8.this.animatorListener.onAnimationFinished();
                ValueAnimatorV8.this.executor.shutdown();
            } else {
                float f = Math.min(ValueAnimatorV8.this.interpolator.getInterpolation(((float) dt) / ((float) ValueAnimatorV8.this.duration)), 1.0f);
                ValueAnimatorV8.this.animatorListener.onAnimationUpdated(f);
            }
        }
    };
    private Interpolator interpolator;

    public ValueAnimatorV8(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void cancelAnimation() {
        this.executor.shutdown();
        this.animatorListener.onAnimationFinished();
    }

    public void startAnimation(long durationMs) {
        if (durationMs >= 0) {
            this.duration = durationMs;
        } else {
            this.duration = 150;
        }
        this.animatorListener.onAnimationStarted();
        this.start = SystemClock.uptimeMillis();
        // Each start creates a new executor, and cancelAnimation() shuts down the one from the
        // latest start.
        this.executor = Executors.newSingleThreadScheduledExecutor();
        this.executor.scheduleAtFixedRate(this.updateRunnable, 0, (long) UPDATE_SPAN, TimeUnit.MILLISECONDS);
    }


    public void addAnimatorListener(SimpleValueAnimatorListener listener) {
        if (listener != null) {
            this.animatorListener = listener;
        }
    }
}
