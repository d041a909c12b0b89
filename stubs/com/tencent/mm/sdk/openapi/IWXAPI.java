/*
 * Plain stand-in for the WeChat open SDK (com.tencent.mm.sdk); not the real SDK.
 * Written from this project's callers only.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Handle on WeChat, made by WXAPIFactory.createWXAPI.
 */
public interface IWXAPI {

    /**
     * Registers the app id with this handle.
     *
     * @return true when the id is not empty
     */
    boolean registerApp(String appId);

    /**
     * Hands a request to WeChat. The stand-in only records it (see WXAPIFactory.getLastSentReq).
     *
     * @return true when a request was given
     */
    boolean sendReq(BaseReq req);

    /**
     * @return true when the package com.tencent.mm is installed on the device
     */
    boolean isWXAppInstalled();
}
