package com.gyf.immersionbar.a;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * 使用Fragment&ViewPager的懒加载事件代理类
 */
public class c_2 {
    private Fragment a;

    private b b;

    /**
     * Set once onActivityCreated has run; until then setUserVisibleHint can only trigger f().
     */
    private boolean c;

    /**
     * Guards g() so it runs at most once per instance.
     */
    private boolean d;

    /**
     * Guards f() so it runs at most once per instance.
     */
    private boolean e;

    /**
     * a is assigned before the check, but a fragment that is not a b still fails with
     * IllegalArgumentException.
     */
    public c_2(Fragment fragment) {
        this.a = fragment;
        if (!(fragment instanceof b)) {
            throw new IllegalArgumentException("Fragment请实现ImmersionOwner接口");
        }
        b = (b) fragment;
    }

    public void a(@Nullable Bundle savedInstanceState) {
        c = true;
        if (a != null && a.getUserVisibleHint()) {
            if (b.h()) {
                b.e();
            }
            if (!d) {
                b.g();
                d = true;
            }
        }
    }

    /**
     * A configuration change while visible repeats e() and c() but never g().
     */
    public void b(Configuration newConfig) {
        if (a != null && a.getUserVisibleHint()) {
            if (b.h()) {
                b.e();
            }
            b.c();
        }
    }

    public void c(@Nullable Bundle savedInstanceState) {
        if (a != null && a.getUserVisibleHint()) {
            if (!e) {
                b.f();
                e = true;
            }
        }
    }

    /**
     * With a cleared, every other method returns early on its a != null check.
     */
    public void d() {
        a = null;
        b = null;
    }

    public void e(boolean hidden) {
        if (a != null) {
            a.setUserVisibleHint(!hidden);
        }
    }

    /**
     * Pausing calls d() whether or not the fragment is currently visible.
     */
    public void f() {
        if (a != null) {
            b.d();
        }
    }

    public void g() {
        if (a != null && a.getUserVisibleHint()) {
            b.c();
        }
    }

    /**
     * Reads the hint back from the fragment instead of the argument; both agree because the caller
     * sets it through super first.
     */
    public void h(boolean isVisibleToUser) {
        if (a != null) {
            if (a.getUserVisibleHint()) {
                // 当前fragment可见
                if (!e) {
                    b.f();
                    e = true;
                }
                if (c && a.getUserVisibleHint()) {
                    if (b.h()) {
                        b.e();
                    }
                    if (!d) {
                        b.g();
                        d = true;
                    }
                    b.c();
                }
            } else {
                // d() is sent only after activity creation, so hints set before onActivityCreated
                // stay silent.
                if (c) {
                    b.d();
                }
            }
        }
    }


}
