/*
 * Thin wrappers over android.util.Log that check LoginManager's show-log setting on every call, so
 * changing the setting takes effect immediately. log writes at verbose level.
 */
package com.pelvobex.android.sdk.util;

import android.util.Log;

import com.pelvobex.android.sdk.model.LoginManager;

/**
 * 只在游戏打开日志(setShowLog)时输出
 */
public final class Logger {

    private static boolean enabled() {
        return LoginManager.getInstance().isShowLog();
    }

    public static void debug(String tag, String msg) {
        if (enabled()) Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled()) Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (enabled()) Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (enabled()) Log.e(tag, msg);
    }

    public static void log(String tag, String msg) {
        if (enabled()) Log.v(tag, msg);
    }
}
