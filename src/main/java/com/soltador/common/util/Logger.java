package com.soltador.common.util;

import android.util.Log;

/**
 * The app's log. It stays quiet until {@link #init} turns debugging on: then print and printE
 * write to logcat under the app name (or the given tag), and printD only when verbose is on too.
 */
public class Logger {

    private static String sTag = "Logger";
    private static boolean sDebug = false;
    private static boolean sVerbose = false;

    public static void init(String appName, boolean debug, boolean verbose) {
        if (appName != null) {
            sTag = appName;
        }
        sDebug = debug;
        sVerbose = verbose;
    }

    public static void print(Object message) {
        if (sDebug) {
            Log.i(sTag, String.valueOf(message));
        }
    }

    /** Writes the throwable with its stack trace. */
    public static void print(Throwable throwable) {
        if (sDebug) {
            Log.e(sTag, String.valueOf(throwable), throwable);
        }
    }

    public static void print(String tag, String message) {
        if (sDebug) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void printD(String message) {
        printD(sTag, message);
    }

    public static void printD(String tag, String message) {
        if (sDebug && sVerbose) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void printE(String tag, String message) {
        if (sDebug) {
            Log.e(tag, String.valueOf(message));
        }
    }
}
