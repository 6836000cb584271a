package com.isseiaoki.simplecropview.d;

/**
 * Listener for a. c_2 calls it on the animator's thread, d_2 on its executor thread.
 */
public interface b {
    // Called when the animation starts
    void a();

    // Called with the current animated fraction
    void b(float fraction);

    // Called when the animation ends or is cancelled
    void c();
}
