/*
 * Concrete application that fixes the version name sent in request headers, turns debug logging
 * off, and decides where the two login redirects lead. onLoginRequired opens MainActivity only
 * while a login token is held. redirectToLogin clears notifications and the push alias, optionally
 * wipes the stored session, then opens LoginActivity.
 */
package com.evtenix.preschooleducation.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.evtenix.preschooleducation.activity.BaseActivity;
import com.evtenix.preschooleducation.activity.LoginActivity;
import com.evtenix.preschooleducation.activity.MainActivity;
import com.evtenix.preschooleducation.util.SharedPrefs;

import java.util.Map;

/**
 * 项目中实现的App Application
 */
public class BaseApp extends BaseApplication {
    @Override
    public String getVersionName() {
        return "2.1.0";
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public void onLoginRequired(BaseActivity activity, int command, Map<String, String> params) {
        // With an empty or null token nothing is started.
        if (!TextUtils.isEmpty(getInstance().getLoginToken())) {
            Intent intent = new Intent(activity, MainActivity.class);
            // These flags start the target in a fresh task, clearing every activity already in it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivitySafely(intent);
        }
    }

    @Override
    public void redirectToLogin(BaseActivity activity, int command, Map<String, String> params) {
        NotificationManager notificationManager = (NotificationManager) BaseApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        JPushInterface.deleteAlias(activity, 16);
        // Command 1 wipes the stored token and user info; other commands keep the session and only
        // show the login screen. The setLoginToken("") call then overwrites the plain empty token
        // with its encrypted form.
        if (command == 1) {
            SharedPrefs.putString(BaseApplication.getInstance(), "LoginToken", "");
            SharedPrefs.putString(this, "userInfo", "");
            BaseApplication.getInstance().setLoginToken("");
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("command", command);
        // Each params entry becomes a string extra beside "command"; a key named "command" would
        // replace it.
        if (params != null) {
            for (String key : params.keySet()){
                intent.putExtra(key, params.get(key));
            }
        }
        activity.startActivitySafely(intent);
    }
}
