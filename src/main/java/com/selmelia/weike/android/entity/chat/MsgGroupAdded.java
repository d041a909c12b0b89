/*
 * Records that a user added a group to their contact list and turns that record into a
 * ContentValues row for the local database table. The Java field userId is written to the column
 * ownerUserId, while the other four fields use their own names as column names.
 */
package com.selmelia.weike.android.entity.chat;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 用户已添加到通讯录的群组（表 appstore_group_isadded）
 */
public class MsgGroupAdded implements Serializable
{
    private static final long serialVersionUID = -7787092606437353126L;

    /**
     * 拥有者用户ID（列 ownerUserId）
     */
    private String userId;

    /**
     * 群组ID
     */
    private String groupId;

    /**
     * 群组名称
     */
    private String groupName;

    /**
     * 群头像地址
     */
    private String avatarUrl;

    /**
     * 添加时间（毫秒）
     */
    private long addedTime;

    public MsgGroupAdded()
    {
    }

    /**
     * userId, groupId, groupName and avatarUrl are all Strings, so swapping them compiles
     * silently.
     */
    public MsgGroupAdded(String userId, String groupId, String groupName, String avatarUrl, long addedTime)
    {
        this.userId = userId;
        this.groupId = groupId;
        this.groupName = groupName;
        this.avatarUrl = avatarUrl;
        this.addedTime = addedTime;
    }

    /**
     * 转成表 appstore_group_isadded 的一行。
     */
    public ContentValues toContentValues()
    {
        // A new ContentValues is built on each call, so the caller may add columns without
        // affecting this object.
        ContentValues contentValues = new ContentValues();
        // The column key differs from the field name, so queries on this table have to use
        // ownerUserId, not userId.
        contentValues.put("ownerUserId", userId);
        contentValues.put("groupId", groupId);
        contentValues.put("groupName", groupName);
        contentValues.put("avatarUrl", avatarUrl);
        // Put as a long, so the value is written without narrowing.
        contentValues.put("addedTime", addedTime);
        return contentValues;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    public String getAvatarUrl()
    {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
    }

    public long getAddedTime()
    {
        return addedTime;
    }

    public void setAddedTime(long addedTime)
    {
        this.addedTime = addedTime;
    }
}
