/*
 * Plain stand-in for the QQ open SDK (com.tencent.tauth); not the real SDK.
 * Written from this project's callers only. It never contacts QQ: share requests are only recorded.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry point of the QQ SDK: shares to QQ friends and to Qzone.
 */
public class Tencent {

    private Bundle lastShareToQQ;
    private Bundle lastShareToQzone;

    private Tencent() {
    }

    /**
     * @param appId   the app's QQ id (the stand-in checks nothing)
     * @param context the application context
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Shares to a QQ friend. The stand-in keeps a copy of the params (see getLastShareToQQ) and
     * never calls the listener.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShareToQQ = params == null ? null : new Bundle(params);
    }

    /**
     * Shares to Qzone. The stand-in keeps a copy of the params (see getLastShareToQzone) and
     * never calls the listener.
     */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        lastShareToQzone = params == null ? null : new Bundle(params);
    }

    /**
     * Takes an activity result meant for the SDK.
     *
     * @return false: the stand-in starts no QQ screen, so no result is ever its own
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** @return the params of the last shareToQQ call, or null */
    public Bundle getLastShareToQQ() {
        return lastShareToQQ;
    }

    /** @return the params of the last shareToQzone call, or null */
    public Bundle getLastShareToQzone() {
        return lastShareToQzone;
    }
}
