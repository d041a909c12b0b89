/*
 * Plain stand-in for the WeChat open SDK (com.tencent.mm.sdk); not the real SDK.
 * Written from this project's callers only.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Holder of the "send a message to WeChat" request.
 */
public class SendMessageToWX {

    private SendMessageToWX() {
    }

    /**
     * Request to share a message to a chat or to Moments.
     */
    public static class Req extends BaseReq {

        /** Share to a friend's chat (微信好友). */
        public static final int WXSceneSession = 0;
        /** Share to Moments (朋友圈). */
        public static final int WXSceneTimeline = 1;

        /** The message to send. */
        public WXMediaMessage message;
        /** WXSceneSession or WXSceneTimeline. */
        public int scene;

        public Req() {
        }
    }
}
