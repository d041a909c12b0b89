/*
 * Plain stand-in for the WeChat open SDK (com.tencent.mm.sdk); not the real SDK.
 * Written from this project's callers only.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * Web page carried by a WXMediaMessage.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    /** URL of the shared page. */
    public String webpageUrl;

    public WXWebpageObject() {
    }
}
