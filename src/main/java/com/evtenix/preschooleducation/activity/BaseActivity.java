/*
 * Base class for activities: onCreate installs a shared layout holding a head bar and a content
 * container, and the overridden setContentView and findViewById place each subclass layout in that
 * container and search only inside it. It also owns a loading dialog, created on first use, whose
 * display is delayed just after resume. Each instance is registered with AppManager from onCreate
 * to onDestroy. Left-edge swipe-back is wired so that a completed swipe and the back key both
 * finish the page through BGASwipeBackHelper. onResume resets the push badge and counter once the
 * status bar holds no notifications.
 */
package com.evtenix.preschooleducation.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper;
import cn.jpush.android.api.JPushInterface;

import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.app.AppManager;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.constant.AppConstants;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.view.LoadingDialog;
import com.evtenix.preschooleducation.view.headbar.HeadBar;

/**
 * 基类activity
 */
public abstract class BaseActivity extends AppCompatActivity implements BGASwipeBackHelper.Delegate {
    /**
     * Set to this in onCreate and logged by the lifecycle methods to tell instances apart.
     */
    protected BaseActivity currentActivity;
    protected BGASwipeBackHelper swipeBackHelper;
    /**
     * Result of hasHeadBar(), captured in onCreate before initHeadBar uses it to show or hide the
     * head bar.
     */
    private boolean showHeadBar;
    private HeadBar headBar;
    /**
     * Set in onDestroy; after that showDialog returns at once, so no dialog opens on a destroyed
     * activity.
     */
    private boolean destroyed;
    /**
     * Zero while paused or before the first resume, otherwise the elapsedRealtime of the last
     * onResume; showDialog uses it to decide whether to delay the dialog.
     */
    private long lastResumeTime;
    /**
     * The subclass layout currently in contentView's container; findViewById searches only inside
     * it, so it must be set before any lookup.
     */
    private View contentView;
    private LoadingDialog loadingDialog;
    private Handler handler = new Handler();
    /**
     * Container from activity_base that receives the subclass layout through the setContentView
     * overrides.
     */
    private LinearLayout contentContainer;
    /**
     * Set by onSwipeBackLayoutExecuted() and read by onBackPressed to choose between the two
     * swipe-back calls. It is reset on every creation by initSwipeBack.
     */
    boolean finishOnBackPressed = false;
    /**
     * 消息管理器(兼容6.0检查通知栏消息是否被清除)
     */
    public NotificationManager notificationManager = (NotificationManager) BaseApplication.getInstance()
            .getSystemService(Context.NOTIFICATION_SERVICE);


    /**************************************************
     * --------------Fragment相关start-------------------*
     **************************************************/

    /**
     * 隐藏fragment
     */
    public void hideFragment(Fragment fragment) {
        // Only a fragment that is attached and visible is hidden, so null input or a repeated call
        // does nothing.
        if (fragment != null && fragment.isAdded() && !fragment.isHidden()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * 显示fragment
     */
    public void showFragment(Fragment fragment) {
        // Mirror of hideFragment: only an attached, hidden fragment is shown.
        if (fragment != null && fragment.isAdded() && fragment.isHidden()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.show(fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * 添加一个不存在的fragment
     */
    public void addFragment(int containerId, Fragment fragment) {
        // Skipping a fragment that is already added keeps the same instance from being committed
        // twice.
        if (fragment != null && !fragment.isAdded()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(containerId, fragment);
            fragmentTransaction.commit();
        }
    }


    /**************************************************
     * --------------Dialog相关start-------------------*
     **************************************************/

    /**
     * 显示Dialog
     */
    public void showDialog() {
        if (destroyed) {
            return;
        }
        // Delayed while paused or within 500 ms of the last resume; e.g. resumed at 10000 ms and
        // called at 10300 ms gives 300 < 500, so delayed, while a call at 10700 ms shows at once.
        boolean delayShow = lastResumeTime == 0 || SystemClock.elapsedRealtime() - lastResumeTime < 500;
        showMyDialog(delayShow);
    }

    /**
     * 显示Dialog
     */
    public void showMyDialog(boolean delayShow) {
        AppLogger.debug("BaseActivity showMyDialog delayShow " + delayShow);
        // Built on first use and reused afterwards; taps outside it do not dismiss it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, true, -1);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (loadingDialog != null) {
            loadingDialog.showInternal(delayShow);
        }
    }

    /**
     * 关闭Dialog
     */
    @SuppressWarnings("unused")
    public void closeMyDialog() {
        closeMyDialogForced(false);
    }

    /**
     * 关闭Dialog
     */
    public void closeMyDialogForced(boolean force) {
        AppLogger.debug("BaseActivity closeMyDialog force " + force);
        // Nothing happens when the dialog was never created or is already hidden; force selects
        // forceDismiss over plain dismiss.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (force) {
                loadingDialog.forceDismiss();
            } else {
                loadingDialog.dismiss();
            }
        }
    }

    /**************************************************
     * --------------启动页面方法-----------------------*
     **************************************************/

    /**
     * 启动activity
     */
    public void startActivityOf(Class<?> cls) {
        // A null class is ignored instead of building an Intent.
        if (cls != null) {
            startActivity(new Intent(this, cls));
        }
    }

    /**
     * 安全地启动activity，捕获启动异常
     */
    public void startActivitySafely(Intent intent) {
        if (intent != null) {
            // Launch failures, such as no activity matching the intent, are caught and printed
            // instead of reaching the caller.
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动activity for result
     */
    public void startActivityOfForResult(Class<?> cls, int requestCode) {
        if (cls != null) {
            startActivityForResult(new Intent(this, cls), requestCode);
        }
    }

    /**
     * 安全地启动activity for result，捕获启动异常
     */
    public void startActivityForResultSafely(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**************************************************
     * --------------finish方法-----------------------*
     **************************************************/

    /**
     * 关闭当前activity
     */
    public void finishActivity(boolean animation) {
        // Cancels the requests tagged with this activity.
        OkGo.getInstance().cancelTag(this);
        // finish() comes first because overridePendingTransition applies to the transition just
        // started.
        finish();

        // The default finish animation survives only when the caller asks for it and
        // isFinishAnimationEnabled() returns true; otherwise the transition is set to none.
        if (!isFinishAnimationEnabled() || !animation) {
            overrideTransitionNone();// 取消默认切换动画
        }
    }

    /**
     * 按默认动画关闭当前activity
     */
    public void finishCurrent() {
        finishActivity(true);
    }

    /**
     * 返回当前activity是否支持finish动画，默认支持<p>
     * 重写该方法，返回false禁掉finish动画
     */
    @SuppressWarnings("WeakerAccess")
    protected boolean isFinishAnimationEnabled() {
        return true;
    }

    /**************************************************
     * --------------头部相关-----------------------*
     **************************************************/

    /**
     * 子类实现，是否有头部
     */
    protected abstract boolean hasHeadBar();

    /**************************************************
     * --------------获取HeadBar组件-----------------------*
     **************************************************/

    /**
     * 获取HeadBar组件
     */
    @SuppressWarnings("unused")
    public HeadBar getHeadBar() {
        return headBar;
    }

    /**************************************************
     * --------------生命周期方法-----------------------*
     **************************************************/

    /**
     * 创建页面方法
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Runs before super.onCreate so the opening transition is replaced with none when a
        // subclass disables it.
        if (!isCreateAnimationEnabled()) {
            // 取消默认切换动画
            overrideTransitionNone();
        }

        // Clearing the bundle before super.onCreate means no saved fragment or view state is
        // restored, so every creation starts fresh.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }

        // The swipe-back helper is built before super.onCreate, so it exists before any content is
        // set.
        initSwipeBack();
        super.onCreate(savedInstanceState);
        currentActivity = this;

        clearPreviousState();

        showHeadBar = hasHeadBar();
        // super is called directly because this class's setContentView overrides would add into
        // contentContainer, which does not exist yet.
        super.setContentView(R.layout.activity_base);
        // Pushed onto AppManager's stack; onDestroy removes it again.
        AppManager.addActivity(this);

        initImmersionBar();
        // Must follow the base layout, since it looks up the head bar and container inside it.
        initHeadBar();
    }

    private void clearPreviousState() {
        try {
            // Hides the action bar; any exception, including one from a missing action bar, is
            // swallowed.
            getSupportActionBar().hide();
        } catch (Exception ignore) {
        }
    }

    /**
     * 销毁页面方法
     */
    @Override
    protected void onDestroy() {
        AppLogger.debug("BaseActivity onDestroy " + getTaskId() + "  " + getClass().getSimpleName());
        // Drops every pending post on this handler so none runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        // Forced dismissal so the dialog window is not left attached to a destroyed activity.
        closeMyDialogForced(true);
        System.gc();
        AppManager.removeActivity(BaseActivity.this);
        destroyed = true;

        // Push delivery is resumed if it was stopped, both here and in onResume.
        if (JPushInterface.isPushStopped(BaseApplication.getInstance())) {
            JPushInterface.resumePush(BaseApplication.getInstance());
        }

        super.onDestroy();
    }

    /**
     * 转到后台
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Zeroed so a showDialog call while paused always takes the delayed path.
        lastResumeTime = 0;
        AppLogger.debug("BaseActivity onPause  " + currentActivity);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 回到前台
     */
    @Override
    protected void onResume() {
        super.onResume();

        lastResumeTime = SystemClock.elapsedRealtime();
        AppLogger.debug("BaseActivity onResume  " + currentActivity);

        if (JPushInterface.isPushStopped(BaseApplication.getInstance())) {
            JPushInterface.resumePush(BaseApplication.getInstance());
        }

        // Fetched again if the field is null.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) BaseApplication.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // 如果通知栏中的通知被清除后,清除Counter
        if (Build.VERSION.SDK_INT >= 23) {
            // getActiveNotifications exists from API 23, hence the version check.
            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
            // An empty status bar means the notifications were cleared, so push notifications, the
            // shared counter and the launcher badge are all reset to zero.
            if (activeNotifications.length == 0) {
                JPushInterface.clearAllNotifications(this);
                JPushInterface.clearLocalNotifications(this);
                AppConstants.counter = 0;
                JPushInterface.setBadgeNumber(this, 0);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLogger.debug("BaseActivity onStop  " + currentActivity);
    }

    /**
     * 返回当前activity是否支持创建动画，默认支持<p>
     * 重写该方法返回false可禁用创建动画
     */
    @SuppressWarnings("WeakerAccess")
    protected boolean isCreateAnimationEnabled() {
        return true;
    }

    /**************************************************
     * --------------取消activity切换动画-----------------------*
     **************************************************/

    /**
     * 取消activity切换动画
     */
    private void overrideTransitionNone() {
        // Zero resource ids mean no enter and no exit animation.
        overridePendingTransition(0, 0);
    }

    /**************************************************
     * --------------查找控件相关-----------------------*
     **************************************************/

    @Override
    public <T extends View> T findViewById(@IdRes int id) {
        // Searches only the subclass content view, not the head bar; before setContentView runs
        // contentView is null, so earlier lookups need super.findViewById, as initHeadBar does.
        return contentView.findViewById(id);
    }

    /**************************************************
     * --------------沉浸式相关-----------------------*
     **************************************************/

    /**
     * 初始化沉浸式
     */
    private void initImmersionBar() {
        // Gives the status bar the app colour with dark icons and makes the content fit inside the
        // system windows.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.color_All)
                .statusBarDarkFont(true)
                .init();
    }

    /**************************************************
     * --------------HeadBar相关-----------------------*
     **************************************************/

    /**
     * 初始化HeadBar
     */
    private void initHeadBar() {
        // Uses super.findViewById because the override searches only contentView, which is still
        // null here.
        headBar = (HeadBar) super.findViewById(R.id.headBar);
        headBar.setActivity(this);
        contentContainer = (LinearLayout) super.findViewById(R.id.container);
        headBar.setVisibility(showHeadBar ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the XML root's own layout params are replaced by the
        // MATCH_PARENT params of setContentView(View).
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }


    @Override
    public void setContentView(View view) {
        setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The previous content view is removed before the new one is added, so the container holds
        // one subclass layout at a time.
        if (contentView != null && view != null) {
            contentContainer.removeView(contentView);
        }
        contentContainer.addView(view, params);
        contentView = view;
    }

    /**************************************************
     * --------------Resource getter-----------------------*
     **************************************************/

    @Override
    public Resources getResources() {
        // Returns the base context's resources instead of resolving them through the activity.
        return getBaseContext().getResources();
    }

    /**************************************************
     * --------------滑动返回相关-----------------------*
     **************************************************/

    /**
     * 初始化滑动返回
     */
    private void initSwipeBack() {
        // Reset so a newly created activity starts in normal back-key mode.
        finishOnBackPressed = false;
        swipeBackHelper = new BGASwipeBackHelper(this, this);
        swipeBackHelper.setSwipeBackEnable(true);
        // Only swipes from the left edge are tracked; the 0.3 threshold and shadow settings are
        // passed to the helper as they stand.
        swipeBackHelper.setIsOnlyTrackingLeftEdge(true);
        swipeBackHelper.setIsWeChatStyle(true);
        swipeBackHelper.setShadowResId(R.drawable.swipe_back_shadow);
        swipeBackHelper.setIsNeedShowShadow(true);
        swipeBackHelper.setIsShadowAlphaGradient(true);
        swipeBackHelper.setSwipeBackThreshold(0.3f);
        swipeBackHelper.setIsNavigationBarOverlap(false);
    }

    @Override
    public boolean isSupportSwipeBack() {
        // Every subclass supports swipe back unless it overrides this.
        return true;
    }

    @Override
    public void onSwipeBackLayoutSlide(float scale) {
    }

    @Override
    public void onSwipeBackLayoutCancel() {
    }

    /**
     * Setting the flag first makes the following onBackPressed take the
     * swipeBackHelper.swipeBackward() branch.
     */
    @Override
    public void onSwipeBackLayoutExecuted() {
        finishOnBackPressed = true;
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // After a completed swipe, swipeBackward finishes the page; otherwise the press follows
        // the normal back-key path below.
        if (finishOnBackPressed) {
            swipeBackHelper.swipeBackward();
        } else {
            // 正在滑动返回的时候取消返回按钮事件
            if (swipeBackHelper.isSliding()) {
                return;
            }
            // A plain back press finishes through the helper instead of super.onBackPressed.
            swipeBackHelper.backward();
        }
    }

}
