/*
 * Names the kinds of new-message entries. USER and GROUP reuse the ToType codes, so a value
 * received as a ToType maps straight back through get. LOCAL_REFRESH uses 99, outside those codes.
 */
package com.selmelia.weike.android.enums;

import net.zdsoft.weixinserver.enums.ToType;

/**
 * 新消息（首页会话条目）类型。USER 和 GROUP 的值与 ToType 的值相同，get(int) 可由 ToType 的值查到对应类型。
 */
public enum NewMsgTypeEnum
{
    /**
     * 单聊
     */
    USER(ToType.USER.getValue()),
    /**
     * 群聊
     */
    GROUP(ToType.GROUP.getValue()),
    /**
     * 通知界面在本地刷新（如群头像已更新）
     */
    LOCAL_REFRESH(99);

    private int value;

    NewMsgTypeEnum(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * 按值查找，未知的值返回 null。
     */
    public static NewMsgTypeEnum get(int value)
    {
        // The loop checks each constant in turn, so get(99) yields LOCAL_REFRESH and any unmatched
        // value falls through to null.
        for (NewMsgTypeEnum type : values())
        {
            if (type.value == value)
            {
                return type;
            }
        }
        return null;
    }
}
