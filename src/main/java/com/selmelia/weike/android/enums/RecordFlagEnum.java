package com.selmelia.weike.android.enums;

/**
 * 考勤记录类型，getValue() 与 Attendance 的 attType 比较。
 */
public enum RecordFlagEnum
{
    /**
     * 未刷卡记录（按日期记录，没有刷卡时间）
     */
    WSK(1);

    private int value;

    RecordFlagEnum(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
