/*
 * Plain stand-in for the Umeng analytics SDK (com.umeng.analytics); not the real SDK.
 * Written from this project's callers only. It collects and sends nothing.
 */
package com.umeng.analytics;

/**
 * Analytics entry point.
 */
public class MobclickAgent {

    private MobclickAgent() {
    }

    /** Turns the SDK's debug logging on or off; nothing to log here. */
    public static void setDebugMode(boolean debug) {
    }
}
