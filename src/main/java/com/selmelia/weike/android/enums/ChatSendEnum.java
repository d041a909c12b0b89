/*
 * Lists the send states of a chat message; each constant carries the integer status code stored
 * with the message record, from SENDING at 0 to FAIL at 3.
 */
package com.selmelia.weike.android.enums;

/**
 * 聊天消息的发送状态，getValue() 为存入消息记录的状态码。
 */
public enum ChatSendEnum
{
    /**
     * 发送中
     */
    SENDING(0),
    /**
     * 已读
     */
    READED(1),
    /**
     * 已发送
     */
    SUCCESS(2),
    /**
     * 发送失败
     */
    FAIL(3);

    private int value;

    ChatSendEnum(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
