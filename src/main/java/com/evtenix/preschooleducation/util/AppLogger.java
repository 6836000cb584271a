/*
 * Keeps the most recent log messages in memory as timestamped AppLog entries and hands each new
 * entry to a listener when one is set. When debug is enabled, messages are also written to logcat:
 * log() writes with Log.e, and debug() writes through the Logger library, which is configured once
 * in the static block under the "PreSchool" tag. All state is static and shared by every caller.
 */
package com.evtenix.preschooleducation.util;

import android.util.Log;

import com.evtenix.preschooleducation.bean.AppLog;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.util.ArrayList;
import java.util.List;

public class AppLogger {

    private static List<AppLog> logs = new ArrayList<>();
    /**
     * Cap on cached entries; log() drops the oldest one when the list reaches this size.
     */
    private static int maxLogSize = 500;
    private static LogListener listener;
    /**
     * Off by default, so until setDebugEnabled(true) is called nothing is written to logcat.
     */
    private static boolean debugEnabled;

    static {
        // 日志库配置，标签为 "PreSchool"
        PrettyFormatStrategy.Builder builder = PrettyFormatStrategy.newBuilder();
        builder.showThreadInfo(false);
        builder.methodCount(2);
        builder.methodOffset(1);
        builder.tag("PreSchool");
        // The static block runs when the class loads, so Logger has its adapter before debug()
        // first calls Logger.d.
        PrettyFormatStrategy config = builder.build();
        Logger.addLogAdapter(new AndroidLogAdapter(config));
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        AppLogger.debugEnabled = debugEnabled;
    }

    public static void log(String message) {
        //缓存日志
        if (logs.size() == maxLogSize) {
            // The cap is checked with ==, and log() is the only code shown that adds entries, so
            // the list holds at most 500: with 500 cached, entry 0 goes before the new one is
            // added.
            logs.remove(0);
        }
        AppLog log = new AppLog(System.currentTimeMillis(), message);
        logs.add(log);
        // The listener is read once into a local so the null check and the call use the same
        // object.
        LogListener listener = AppLogger.listener;
        if (listener != null) {
            listener.onLog(log);
        }

        if (debugEnabled) {
            Log.e("PreSchool", message);
        }
    }

    public static void debug(String message) {
        if (debugEnabled) {
            Logger.d(message);
        }
    }

    public interface LogListener {
        void onLog(AppLog log);
    }

}
