/*
 * Stand-in for Google Analytics' logger (see GoogleAnalytics): keeps the level it is given.
 */
package com.google.android.gms.analytics;

/**
 * The analytics SDK's own log level.
 */
public class Logger {
    public enum LogLevel { VERBOSE, INFO, WARNING, ERROR }

    private LogLevel level = LogLevel.WARNING;

    public void setLogLevel(LogLevel level) {
        this.level = level;
    }
}
