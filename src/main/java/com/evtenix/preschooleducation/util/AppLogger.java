package com.evtenix.preschooleducation.util;

import android.util.Log;

import com.evtenix.preschooleducation.bean.AppLog;

import java.util.ArrayList;
import java.util.List;

public class AppLogger {

    private static List<AppLog> logs = new ArrayList<>();
    private static int maxLogSize = 500;
    private static LogListener listener;
    private static boolean debugEnabled;

    static {
        // 日志库配置，标签为 "PreSchool"
        f.d.a.h.b builder = f.d.a.h.k();
        builder.d(false);
        builder.b(2);
        builder.c(1);
        builder.e("PreSchool");
        f.d.a.h config = builder.a();
        f.d.a.f_2.a(new f.d.a.a(config));
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        AppLogger.debugEnabled = debugEnabled;
    }

    public static void log(String message) {
        //缓存日志
        if (logs.size() == maxLogSize) {
            logs.remove(0);
        }
        AppLog log = new AppLog(System.currentTimeMillis(), message);
        logs.add(log);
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
            f.d.a.f_2.b(message);
        }
    }

    public interface LogListener {
        void onLog(AppLog log);
    }

}
