/*
 * Plain stand-in for the WeChat open SDK (com.tencent.mm.sdk); not the real SDK.
 * Written from this project's callers only.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * A message shared to WeChat: title, description, thumbnail and a media object.
 */
public class WXMediaMessage {

    /** Marker of the objects a message can carry (e.g. WXWebpageObject). */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    /** Thumbnail image bytes. */
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }
}
