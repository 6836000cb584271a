package com.lzy.okgo.utils;

import android.util.Log;

/**
 * Stand-in for OkGo's OkLogger (the library is not served here); only the members this app calls.
 * When debug is on, the stand-in logs failed calls under the tag "OkGo".
 */
public class OkLogger {

    private static boolean isLogEnable = true;

    public static void debug(boolean isEnable) {
        isLogEnable = isEnable;
    }

    public static void e(Throwable t) {
        if (isLogEnable && t != null) {
            Log.e("OkGo", t.toString());
        }
    }
}
