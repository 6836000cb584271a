package com.isseiaoki.simplecropview.d;

/**
 * Animation driver, implemented by c_2 with a ValueAnimator and by d_2 with a timer.
 */
public interface a {
    // Cancels the running animation
    void a();

    // Sets the listener notified of start, progress and end
    void b(b listener);

    // Starts the animation; a negative duration falls back to 150 ms
    void c(long duration);
}
