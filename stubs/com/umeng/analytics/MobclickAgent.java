/*
 * Plain stand-in for the Umeng analytics SDK (com.umeng.analytics); not the real SDK.
 * Written from this project's callers only. It collects and sends nothing.
 */
package com.umeng.analytics;

/**
 * Analytics entry point.
 */
public class MobclickAgent {

    private static volatile boolean debugMode;

    private MobclickAgent() {
    }

    /** Turns the SDK's debug logging on or off. */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** @return the last value given to setDebugMode (false at start) */
    public static boolean isDebugMode() {
        return debugMode;
    }
}
