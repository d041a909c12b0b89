/*
 * Serializable description of a circle: id, owner, name, avatar, summary, update and share times,
 * and int flags for space, topic permission and unread state. It has no logic, and every value is
 * stored and returned as given.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

/**
 * 圈子实体
 */
public class MyCircle implements Serializable
{
    /**
     * Fixed serialization id; changing it stops earlier serialized instances from reading back.
     */
    private static final long serialVersionUID = 2200751687130553919L;

    /**
     * 圈子ID
     */
    private String id;

    /**
     * 拥有者用户ID
     */
    private String owner_id;

    /**
     * 圈子名称
     */
    private String name;

    /**
     * 圈子头像地址
     */
    private String headIcon;

    /**
     * 简介
     */
    private String summary;

    /**
     * 更新时间戳
     */
    private long updatestamp;

    /**
     * 最后分享时间
     */
    private long shareTime;

    /**
     * 是否为空间：1 是
     */
    private int isSpace;

    /**
     * 是否允许发话题：1 允许
     */
    private int allowSendTopic;

    /**
     * 未读状态
     */
    private int unReadStatus;

    public MyCircle()
    {
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Accessor names follow the field name owner_id, so bean-style property lookup sees a property
     * called owner_id, not ownerId.
     */
    public String getOwner_id()
    {
        return owner_id;
    }

    public void setOwner_id(String owner_id)
    {
        this.owner_id = owner_id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getHeadIcon()
    {
        return headIcon;
    }

    public void setHeadIcon(String headIcon)
    {
        this.headIcon = headIcon;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    /**
     * Both timestamps are longs and read 0 when never set.
     */
    public long getUpdatestamp()
    {
        return updatestamp;
    }

    public void setUpdatestamp(long updatestamp)
    {
        this.updatestamp = updatestamp;
    }

    public long getShareTime()
    {
        return shareTime;
    }

    public void setShareTime(long shareTime)
    {
        this.shareTime = shareTime;
    }

    /**
     * 1 marks a space; any other value, including the 0 an unset object reads, does not.
     */
    public int getIsSpace()
    {
        return isSpace;
    }

    public void setIsSpace(int isSpace)
    {
        this.isSpace = isSpace;
    }

    /**
     * 1 allows sending topics; the 0 an unset object reads does not.
     */
    public int getAllowSendTopic()
    {
        return allowSendTopic;
    }

    public void setAllowSendTopic(int allowSendTopic)
    {
        this.allowSendTopic = allowSendTopic;
    }

    public int getUnReadStatus()
    {
        return unReadStatus;
    }

    public void setUnReadStatus(int unReadStatus)
    {
        this.unReadStatus = unReadStatus;
    }
}
