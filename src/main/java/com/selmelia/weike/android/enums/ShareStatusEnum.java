/*
 * Upload states of a posted circle entry; ING, with code 1, is the only state.
 */
package com.selmelia.weike.android.enums;

/**
 * 班级圈、学习圈发表内容的上传状态。
 */
public enum ShareStatusEnum
{
    /**
     * 上传中
     */
    ING(1);

    private int value;

    ShareStatusEnum(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
