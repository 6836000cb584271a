/*
 * Keeps a static stack of live BaseActivity instances, pushed in onCreate and removed in
 * onDestroy, so currentActivity() returns the most recently added one still alive, or null when
 * none remain. The start methods pass the command and optional params on to the application
 * instance's redirectToLogin or onLoginRequired.
 */
package com.evtenix.preschooleducation.app;

import com.evtenix.preschooleducation.activity.BaseActivity;
import com.evtenix.preschooleducation.util.AppLogger;

import java.util.Map;
import java.util.Stack;

/**
 * app管理类
 */
public class AppManager {

    private static Stack<BaseActivity> activityStack = new Stack<>();

    public static void addActivity(BaseActivity activity) {
        activityStack.add(activity);
        AppLogger.debug("AppManager addActivity " + activity.getClass().getName() + "  " + activityStack.size());
    }

    public static void startLogin(BaseActivity activity, int command) {
        // A null params map means the login intent carries only the command.
        startLoginWithParams(activity, command, null);
    }

    public static void startLoginWithParams(BaseActivity activity, int command, Map<String, String> params) {
        BaseApplication.getInstance().redirectToLogin(activity, command, params);
    }

    public static void startMain(BaseActivity activity, int command) {
        startMainWithParams(activity, command, null);
    }

    public static void startMainWithParams(BaseActivity activity, int command, Map<String, String> params) {
        BaseApplication.getInstance().onLoginRequired(activity, command, params);
    }

    public static BaseActivity currentActivity() {
        if (activityStack.size() > 0) {
            return activityStack.lastElement(); // 获取栈顶的成员
        }
        return null;
    }

    public static void removeActivity(BaseActivity activity) {
        // Stack.remove drops the first equal entry only.
        activityStack.remove(activity);
        AppLogger.debug("AppManager delActivity " + activity.getClass().getName() + "  " + activityStack.size());
    }
}
