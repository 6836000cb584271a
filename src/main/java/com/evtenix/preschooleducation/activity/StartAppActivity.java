/*
 * Splash screen that clears pending push notifications and the badge count on creation, then
 * routes onward each time it resumes or receives a new intent. The intent's command extra picks
 * the route: 1 goes to login at once, and 2 (also the default when the extra is absent) waits on
 * handler2 and then opens login or main, depending on whether a login token is stored. Back
 * presses are ignored, and onDestroy drops any pending navigation.
 */
package com.evtenix.preschooleducation.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cn.jpush.android.api.JPushInterface;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.app.AppManager;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.constant.AppConstants;

public class StartAppActivity extends BaseActivity {

    private int launchCommand;

    private Intent     launchIntent;


    private Handler  handler2 = new Handler();
    private Runnable startMainRunnable;
    /**
     * 0 means no stored token (go to login) and 1 means a token exists (go to main);
     * startMainRunnable reads it when it fires, not when it is posted.
     */
    private int      loginState;

    {
        startMainRunnable = new Runnable() {
            @Override
            public void run() {
                if (loginState == 0)
                    goToLogin();
                else goToMain();
            }
        };
    }

    private void startNavigateTask() {
        // Removing first keeps at most one navigation pending: when onNewIntent and then onResume
        // both call handleLaunchIntent, the second call replaces the first post instead of adding
        // another.
        handler2.removeCallbacks(startMainRunnable);
        handler2.postDelayed(startMainRunnable, 2000);
    }

    private void handleLaunchIntent() {

        // command 1 opens the login screen at once; 2 navigates after a delay depending on the stored token
        launchCommand = launchIntent.getIntExtra("command", 2);
        // Commands other than 1 and 2 do nothing, and the splash stays on screen.
        if (launchCommand == 1) {
            goToLogin();
        } else if (launchCommand == 2) {
            final String token = BaseApplication.getInstance().getLoginToken();
            if (TextUtils.isEmpty(token)) {
                loginState = 0;
            } else loginState = 1;
            startNavigateTask();
        }
    }

    @Override
    public boolean isCreateAnimationEnabled() {
        return false;
    }


    private void initViews() {
        ImageView splash = findViewById(R.id.splash_view);

    }

    private void goToLogin() {
        startActivitySafely(new Intent(currentActivity, LoginActivity.class));
        finishCurrent();
    }

    private void goToMain() {
        AppManager.startMain(this, 2);
    }

    @Override
    protected boolean hasHeadBar() {
        return false;
    }


    /**
     * Left empty, so the back key cannot leave the splash while navigation is pending.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start_app);
        JPushInterface.clearAllNotifications(this);
        JPushInterface.clearLocalNotifications(this);
        NotificationManager manager = notificationManager;
        if (manager != null) {
            manager.cancelAll();
        }
        // The counter is reset to 0 together with the launcher badge.
        AppConstants.counter = 0;
        JPushInterface.setBadgeNumber(this, 0);
        launchIntent = getIntent();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Clearing every callback stops a pending startMainRunnable from navigating after the
        // splash is destroyed.
        handler2.removeCallbacksAndMessages(null);
        super.onDestroy();

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        launchIntent = intent;
        handleLaunchIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Routing runs on every resume, not only after the first creation.
        handleLaunchIntent();
    }
}
