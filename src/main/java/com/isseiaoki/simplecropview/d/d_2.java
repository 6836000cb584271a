package com.isseiaoki.simplecropview.d;

import android.os.SystemClock;
import android.view.animation.Interpolator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Timer-based driver. Callbacks run on the executor thread, not the UI thread.
 */
public class d_2 implements a {
    /**
     * The tick period rounds to 33 ms, which is about 30 updates per second.
     */
    private static final int j = Math.round(33.333332f);
    ScheduledExecutorService b;
    long c;
    boolean d;
    long g;
    private b h = new b() {
        public void a() {
        }

        public void b(float fraction) {
        }

        public void c() {
        }
    };
    private final Runnable i = new Runnable() {
        public void run() {
            long t = SystemClock.uptimeMillis();
            long dt = t - d_2.this.c;
            // The end is noticed on the first tick past the duration. With 150 ms, the last
            // fraction passed is for about 132 ms before c() fires.
            if (dt > d_2.this.g) {
                d_2.this.d = false;
                d_2.this.h.c();
                d_2.this.b.shutdown();
            } else {
                float f = Math.min(d_2.this.a.getInterpolation(((float) dt) / ((float) d_2.this.g)), 1.0f);
                d_2.this.h.b(f);
            }
        }
    };
    private Interpolator a;

    public d_2(Interpolator interpolator) {
        this.a = interpolator;
    }

    public void a() {
        this.b.shutdown();
        this.h.c();
    }

    public void c(long durationMs) {
        if (durationMs >= 0) {
            this.g = durationMs;
        } else {
            this.g = 150;
        }
        this.h.a();
        this.c = SystemClock.uptimeMillis();
        // Each start creates a new executor, and a() shuts down the one from the latest start.
        this.b = Executors.newSingleThreadScheduledExecutor();
        this.b.scheduleAtFixedRate(this.i, 0, (long) j, TimeUnit.MILLISECONDS);
    }


    public void b(b listener) {
        if (listener != null) {
            this.h = listener;
        }
    }
}
