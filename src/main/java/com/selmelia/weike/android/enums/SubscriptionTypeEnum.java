/*
 * Maps the msgType of subscription messages to content kinds. Codes run from 0 for UNKNOWN to 8
 * for NOTICEMSG. get never returns null because unmatched codes fall back to UNKNOWN.
 */
package com.selmelia.weike.android.enums;

/**
 * 订阅号消息类型，getValue() 为服务器消息中的 msgType。
 */
public enum SubscriptionTypeEnum
{
    /**
     * 未知类型
     */
    UNKNOWN(0),
    /**
     * 食谱
     */
    SHIPU(1),
    /**
     * 图文
     */
    TUWEN(2),
    /**
     * 文字
     */
    WENZI(3),
    /**
     * 文档
     */
    DOC(4),
    /**
     * 网页内容
     */
    HTML(5),
    /**
     * 自定义链接
     */
    CUSTOMLINK(6),
    /**
     * 活动
     */
    TOACTIVITY(7),
    /**
     * 通知消息
     */
    NOTICEMSG(8);

    private int value;

    SubscriptionTypeEnum(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * 按 msgType 查找，未知的值返回 UNKNOWN（不返回 null）。
     */
    public static SubscriptionTypeEnum get(int value)
    {
        for (SubscriptionTypeEnum type : values())
        {
            if (type.value == value)
            {
                return type;
            }
        }
        // A code such as 9 or -1 matches no constant and ends here, so callers need no null check.
        // get(0) also yields UNKNOWN, but through the loop.
        return UNKNOWN;
    }
}
