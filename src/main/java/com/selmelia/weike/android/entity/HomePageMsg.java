/*
 * Serializable entry of the home-page conversation list: the owner, the entry type, the id of the
 * user or group talked with, and the time it last changed. It can be built empty and filled
 * through setters, or filled in one step.
 */
package com.selmelia.weike.android.entity;

import com.selmelia.weike.android.enums.NewMsgTypeEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * 首页会话列表条目实体
 */
public class HomePageMsg implements Serializable
{
    /**
     * Fixed serialization id; changing it breaks reading earlier serialized instances.
     */
    private static final long serialVersionUID = -1402865097354616250L;

    /**
     * 拥有者用户ID
     */
    private String ownerUserId;

    /**
     * 条目类型
     */
    private NewMsgTypeEnum type;

    /**
     * 会话对象ID（用户ID或群组ID）
     */
    private String id;

    /**
     * 最后修改时间
     */
    private Date modifyTime;

    public HomePageMsg()
    {
    }

    /**
     * Stores the arguments as given, including the Date reference itself, so later changes to that
     * Date object show here.
     */
    public HomePageMsg(String ownerUserId, NewMsgTypeEnum type, String id, Date modifyTime)
    {
        this.ownerUserId = ownerUserId;
        this.type = type;
        this.id = id;
        this.modifyTime = modifyTime;
    }

    public String getOwnerUserId()
    {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId)
    {
        this.ownerUserId = ownerUserId;
    }

    public NewMsgTypeEnum getType()
    {
        return type;
    }

    public void setType(NewMsgTypeEnum type)
    {
        this.type = type;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public Date getModifyTime()
    {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime)
    {
        this.modifyTime = modifyTime;
    }
}
