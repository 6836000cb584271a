/*
 * Base for the app's fragments, built on ImmersionFragment. It captures the host BaseActivity in
 * onAttach, and the progress helpers and startActivityOfClass depend on that reference, doing
 * nothing before attachment. Child fragments are added, shown and hidden through the child
 * fragment manager, and each call is guarded so it only commits a transaction that changes state.
 * Permission results are passed on to every child fragment, and a private Handler has its pending
 * work cleared on destroy.
 */
package com.evtenix.preschooleducation.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evtenix.preschooleducation.activity.BaseActivity;
import com.gyf.immersionbar.components.ImmersionFragment;

import java.util.List;

public abstract class BaseFragment extends ImmersionFragment {
    /**
     * Set in onAttach, so the host activity must be a BaseActivity or the cast there throws.
     */
    private BaseActivity activity;
    private Handler handler = new Handler();

    public void addFragment(int id, Fragment fragment) {
        // Skipping fragments that are already added avoids FragmentManager's error for adding the
        // same fragment twice.
        if (fragment != null && !fragment.isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(id, fragment);
            transaction.commit();
        }
    }

    public void hideProgress() {
        if (activity != null) {
            activity.closeMyDialogForced(false);
        }
    }

    public void hideFragment(Fragment fragment) {
        if (fragment != null && fragment.isAdded() && !fragment.isHidden()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.hide(fragment);
            transaction.commit();
        }
    }

    /**
     * A null intent is ignored, and any exception from launching, such as no matching activity, is
     * printed instead of crashing.
     */
    public void startActivitySafely(Intent intent) {
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike startActivitySafely, this launch is not wrapped in a try, so a launch failure
     * propagates.
     */
    public void startActivityOfClass(Class<?> cls) {
        if (cls != null && activity != null) {
            Intent intent = new Intent(activity, cls);
            startActivity(intent);
        }
    }

    public void startActivityForResultSafely(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showFragment(Fragment fragment) {
        if (fragment != null && fragment.isAdded() && fragment.isHidden()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.show(fragment);
            transaction.commit();
        }
    }

    public void showProgress() {
        if (activity != null) {
            activity.showDialog();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback and message on this handler, so nothing
        // posted runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //子Fragment需要在该方法中手动分发处理
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            // Null entries are skipped. Every child gets the same request code and results, so
            // each child must check requestCode itself.
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

}
