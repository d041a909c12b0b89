/*
 * Content kinds of a circle post, each carrying its integer code, running from SHARE at 1 through
 * WEB at 4.
 */
package com.selmelia.weike.android.enums;

/**
 * 班级圈、学习圈发表内容的类型。
 */
public enum ShareTypeEnum
{
    /**
     * 普通通知（文字、图片、语音）
     */
    SHARE(1),
    /**
     * 投票
     */
    VOTE(2),
    /**
     * 文档分享
     */
    DOC(3),
    /**
     * 网页链接分享
     */
    WEB(4);

    private int value;

    ShareTypeEnum(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
