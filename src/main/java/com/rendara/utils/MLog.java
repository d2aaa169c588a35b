package com.rendara.utils;

import android.content.Context;
import android.util.Log;

import app.link.LinkManager;

/**
 * Logging: d/e go to the Android log; dWithLog/eWithLog also append the line to the feedback log file
 * (dream_log.txt, LinkManager.writeLog) once init has given the app context.
 */
public final class MLog {
    private static volatile Context appContext;

    private MLog() {
    }

    public static void init(Context context) {
        // Keeps the application context rather than the given one, so an Activity passed here is
        // not held by the static field.
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void dWithLog(String tag, String msg) {
        d(tag, msg);
        // Before init has run, this passes a null context on to writeLog.
        LinkManager.writeLog(appContext, msg);
    }

    public static void eWithLog(String tag, String msg) {
        e(tag, msg);
        LinkManager.writeLog(appContext, msg);
    }
}
