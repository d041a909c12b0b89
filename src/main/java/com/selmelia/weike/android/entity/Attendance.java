/*
 * Holds one attendance record, with its type, in/out type, time, date, description, read flag, and
 * step, calorie and distance figures kept as strings. It maps that record to columns of the
 * attendance_history table. toContentValues builds the row to write and getAllColumns gives a
 * column list. showHealthyData decides from the three health strings whether any figure is
 * positive, and getRequestSalt picks a millisecond timestamp from date or attTime depending on
 * attType.
 */
package com.selmelia.weike.android.entity;

import android.content.ContentValues;
import android.text.TextUtils;

import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.weike.android.enums.RecordFlagEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * 考勤实体
 */
public class Attendance implements Serializable
{
    private static final long serialVersionUID = -131998566251519036L;
    /**
     * 考勤类型
     */
    private int attType;
    
    /**
     * 考勤时间
     */
    private Date attTime;

    /**
     * 描述
     */
    private String description;
    
    /**
     * 日期
     */
    private Date date;
    
    /**
     * 是否已读
     */
    private boolean isRead;

    /**
     * 用户Id
     */
    private String userId;
    /**
     * 进出类型
     */
    private int ioType;

    private String step;// 步数 多少
    private String calorie; // 热量 多少
    private String distance; // 总距离
    
    // 数据库字段
    
    public static final String TABLE_NAME = "attendance_history";
    public static final String USER_ID = "user_id";
    public static final String ATT_TYPE = "att_type";
    public static final String ATT_TIME = "att_time";
    public static final String DESCRIPTION = "description";
    public static final String IS_READED = "is_readed";
    public static final String DATE = "date";
    public static final String IO_TYPE = "io_type";
    public static final String STEP = "step";
    public static final String CALORIE = "calorie";
    public static final String DISTANCE = "distance";

    public ContentValues toContentValues()
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(USER_ID, userId);
        // A null attTime is stored as the moment of this call, so the written row always has a
        // time. The stored text format is whatever DateUtils.date2StringBySecond produces.
        contentValues.put(ATT_TIME, DateUtils.date2StringBySecond(attTime == null ? new Date() : attTime));
        contentValues.put(ATT_TYPE, attType);
        contentValues.put(IO_TYPE, ioType);
        contentValues.put(DESCRIPTION, description);

        // The boolean is stored as the integer 1 or 0.
        if (isRead)
        {
            contentValues.put(IS_READED, 1);
        }
        else
        {
            contentValues.put(IS_READED, 0);
        }

        // date falls back to the current time the same way, independently of attTime.
        contentValues.put(DATE, DateUtils.date2StringBySecond(date == null ? new Date() : date));
        contentValues.put(STEP, step);
        contentValues.put(CALORIE, calorie);
        contentValues.put(DISTANCE, distance);

        return contentValues;
    }

    public static String[] getAllColumns()
    {
        return new String[] { USER_ID, ATT_TIME, ATT_TYPE, DESCRIPTION, IS_READED, DATE, STEP, CALORIE, DISTANCE};
    }
    
    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }
    
    public int getAttType()
    {
        return attType;
    }

    public void setAttType(int attType)
    {
        this.attType = attType;
    }

    public Date getAttTime()
    {
        return attTime;
    }

    public void setAttTime(Date attTime)
    {
        this.attTime = attTime;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean isRead()
    {
        return isRead;
    }

    public void setRead(boolean isRead)
    {
        this.isRead = isRead;
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate(Date date)
    {
        this.date = date;
    }

    public int getIoType()
    {
        return ioType;
    }

    public void setIoType(int ioType)
    {
        this.ioType = ioType;
    }

    public String getStep()
    {
        return step;
    }

    public void setStep(String step)
    {
        this.step = step;
    }

    public String getCalorie()
    {
        return calorie;
    }

    public void setCalorie(String calorie)
    {
        this.calorie = calorie;
    }

    public String getDistance()
    {
        return distance;
    }

    public void setDistance(String distance)
    {
        this.distance = distance;
    }
    
    /**
     * Returns true when the figures, checked in the order step, calorie, distance, reach one that
     * parses to a positive int. Each later figure is parsed only when the earlier ones parsed to
     * zero or less.
     */
    public boolean showHealthyData()
    {
        boolean show = false;
        // This only checks that at least one string is non-empty; parsing still starts with step.
        // For example, with step null and calorie "12", Integer.parseInt(null) throws
        // NumberFormatException and the result stays false.
        if(!TextUtils.isEmpty(step)|| !TextUtils.isEmpty(calorie) || !TextUtils.isEmpty(distance))
        {
            try
            {
                // Example: step "0" and calorie "25" give true through the calorie branch. Step
                // "0", calorie "0" and distance "3.5" throw on the decimal and give false.
                int stepInt = Integer.parseInt(step);
                if(stepInt > 0)
                {
                    show = true;
                }else
                {
                    int caloryInt = Integer.parseInt(calorie);
                    if(caloryInt > 0)
                    {
                        show = true;
                    }else
                    {
                        int distenceInt = Integer.parseInt(distance);
                        if(distenceInt > 0)
                        {
                            show = true;
                        }
                    }
                }
            }
            catch (NumberFormatException e)
            {
                // A failed parse is only logged, and show stays false, because every assignment to
                // true follows a successful parse with no parse after it.
                e.printStackTrace();
            }
            
        }
        return show;
    }
    
    /**
     * Uses date for WSK records and attTime for all others. Neither has a fallback here, so the
     * chosen field must be set or getTime throws NullPointerException.
     */
    public long getRequestSalt() {
        return attType == RecordFlagEnum.WSK.getValue() ? date.getTime() : attTime.getTime();
    }
}
