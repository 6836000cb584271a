package com.gyf.immersionbar.a;

/**
 * ImmersionBar's ImmersionOwner under the short names that a and c_2 call.
 */
public interface b {

    /** onVisible: the fragment became visible to the user */
    void c();

    /** onInvisible: the fragment is no longer visible to the user */
    void d();

    /** initImmersionBar: set up the status bar */
    void e();

    /** onLazyBeforeView: once, when the fragment is first visible (from onCreate or the visible hint) */
    void f();

    /** onLazyAfterView: once, when the fragment is first visible after its activity was created */
    void g();

    /** immersionBarEnabled: whether e() is called */
    boolean h();
}
