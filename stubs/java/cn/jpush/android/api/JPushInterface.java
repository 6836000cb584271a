package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush's JPushInterface (the Android SDK is not served here); only the members this app calls.
 * There is no push service: the stand-in keeps the alias, the stopped flag and the badge number in
 * memory so the app's calls work. Messages reach the app only through the broadcast described in
 * cn.jpush.android.service.JPushMessageReceiver.
 */
public class JPushInterface {

    private static boolean debugMode;
    private static boolean initialized;
    private static boolean stopped;
    private static String alias;
    private static int badgeNumber;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /** The alias last set (null when none or deleted); for tests, not part of the app's calls. */
    public static String getAlias() {
        return alias;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void clearAllNotifications(Context context) {
    }

    public static void clearLocalNotifications(Context context) {
    }

    public static void setBadgeNumber(Context context, int num) {
        badgeNumber = num;
    }

    /** The badge number last set; for tests, not part of the app's calls. */
    public static int getBadgeNumber() {
        return badgeNumber;
    }
}
