/*
 * Plain stand-in for the WeChat open SDK (com.tencent.mm.sdk); not the real SDK.
 * Written from this project's callers only.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Base of the requests handed to IWXAPI.sendReq.
 */
public abstract class BaseReq {

    /** Caller-chosen id of the request. */
    public String transaction;
}
