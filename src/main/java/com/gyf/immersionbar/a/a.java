package com.gyf.immersionbar.a;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * <p>使用Fragment的懒加载扩展</p>
 */
public abstract class a extends Fragment implements b {
    /**
     * The delegate gets this fragment, which implements b, so the constructor's type check in c_2
     * always passes.
     */
    private c_2 a_4 = new c_2(this);

    /** 当Fragment对用户可见 */
    @Override
    public void c() {
    }

    /** 当Fragment对用户不可见 */
    @Override
    public void d() {
    }

    /** 当Fragment首次对用户可见时调用一次 */
    @Override
    public void f() {
    }

    /** 当Fragment懒加载数据 */
    @Override
    public void g() {
    }

    /**
     * c_2 calls e() on activity creation, on configuration change and on becoming visible only
     * while this returns true.
     */
    @Override
    public boolean h() {
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        a_4.a(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        a_4.b(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_4.c(savedInstanceState);
    }

    /**
     * After this the delegate holds no references, so every later lifecycle callback is ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        a_4.d();
    }

    /**
     * c_2 turns hidden into setUserVisibleHint(!hidden), which re-enters the override below, so
     * show/hide raises the same callbacks as paging.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        a_4.e(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        a_4.f();
    }

    @Override
    public void onResume() {
        super.onResume();
        a_4.g();
    }

    /**
     * super runs first so the delegate reads the new value back through getUserVisibleHint().
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        a_4.h(isVisibleToUser);
    }

}
