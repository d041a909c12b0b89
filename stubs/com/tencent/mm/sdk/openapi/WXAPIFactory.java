/*
 * Plain stand-in for the WeChat open SDK (com.tencent.mm.sdk); not the real SDK.
 * Written from this project's callers only. It never contacts WeChat: requests are only recorded.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Makes IWXAPI handles.
 */
public class WXAPIFactory {

    /** Package name of the WeChat app. */
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static volatile BaseReq lastSentReq;

    private WXAPIFactory() {
    }

    /**
     * @param context        any context (its application context is kept)
     * @param appId          the app's WeChat id
     * @param checkSignature kept for the caller's sake; the stand-in checks nothing
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new RecordingWXAPI(context);
    }

    /**
     * @return the last request handed to sendReq of any handle, or null
     */
    public static BaseReq getLastSentReq() {
        return lastSentReq;
    }

    /** IWXAPI that records what it is handed. */
    private static class RecordingWXAPI implements IWXAPI {

        private final Context context;

        RecordingWXAPI(Context context) {
            Context app = context == null ? null : context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        @Override
        public boolean registerApp(String appId) {
            return appId != null && appId.length() > 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null) {
                return false;
            }
            lastSentReq = req;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            if (context == null) {
                return false;
            }
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
