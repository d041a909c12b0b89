/*
 * Read state of a message, with 0 for unread and 1 for read. get treats every code other than 1 as
 * UNREAD, so get(5) yields UNREAD rather than null.
 */
package com.selmelia.weike.android.enums;

/**
 * 消息（语音）的已读状态，getValue() 为存入消息记录的状态码。
 */
public enum VoiceMsgType
{
    /**
     * 未读（未播放）
     */
    UNREAD(0),
    /**
     * 已读
     */
    READED(1);

    private int value;

    VoiceMsgType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * 按状态码查找，未知的值返回 UNREAD。
     */
    public static VoiceMsgType get(int value)
    {
        return value == READED.value ? READED : UNREAD;
    }
}
