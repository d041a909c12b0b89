/*
 * Represents one subscription account a user follows, together with a preview of its latest
 * message: its type, preview text and time. Account settings such as the cancel flag, type code
 * and two int display flags sit beside the preview fields, and all are set through setters after
 * the empty constructor.
 */
package com.selmelia.weike.android.entity.subscription;

import com.selmelia.weike.android.enums.SubscriptionTypeEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户关注的订阅号（公众号），含最新消息预览
 */
public class Subscription implements Serializable
{
    /**
     * Stream version id; changing it breaks reading instances serialized with the old value.
     */
    private static final long serialVersionUID = -1013652843911786521L;

    /**
     * 订阅号ID
     */
    private String id;

    /**
     * 拥有者用户ID
     */
    private String userId;

    /**
     * 订阅号名称
     */
    private String name;

    /**
     * 图标地址
     */
    private String iconUrl;

    /**
     * 订阅号代码
     */
    private String publicCode;

    /**
     * 是否可取消关注
     */
    private boolean cancelEnable;

    /**
     * 订阅号类型
     */
    private int publicType;

    /**
     * 是否显示详情
     */
    private int isShowInfo;

    /**
     * 是否显示关注
     */
    private int isShowAttention;

    /**
     * 最新消息的类型
     */
    private SubscriptionTypeEnum type;

    /**
     * 最新消息的预览文字
     */
    private String content;

    /**
     * 最新消息的时间
     */
    private Date updateTime;

    public Subscription()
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

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl)
    {
        this.iconUrl = iconUrl;
    }

    public String getPublicCode()
    {
        return publicCode;
    }

    public void setPublicCode(String publicCode)
    {
        this.publicCode = publicCode;
    }

    /**
     * Returned as stored; this class does not enforce it when anything unfollows.
     */
    public boolean isCancelEnable()
    {
        return cancelEnable;
    }

    public void setCancelEnable(boolean cancelEnable)
    {
        this.cancelEnable = cancelEnable;
    }

    public int getPublicType()
    {
        return publicType;
    }

    public void setPublicType(int publicType)
    {
        this.publicType = publicType;
    }

    /**
     * Int flags, not booleans; any value is accepted and returned unchanged.
     */
    public int getIsShowInfo()
    {
        return isShowInfo;
    }

    public void setIsShowInfo(int isShowInfo)
    {
        this.isShowInfo = isShowInfo;
    }

    public int getIsShowAttention()
    {
        return isShowAttention;
    }

    public void setIsShowAttention(int isShowAttention)
    {
        this.isShowAttention = isShowAttention;
    }

    /**
     * An enum, unlike the int msgType on SubMsgDetail, and null until it is set.
     */
    public SubscriptionTypeEnum getType()
    {
        return type;
    }

    public void setType(SubscriptionTypeEnum type)
    {
        this.type = type;
    }

    /**
     * Holds the preview as plain text; it is not tied to any SubMsgDetail by id here.
     */
    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    /**
     * Returned by reference, and null if no message time was set.
     */
    public Date getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime)
    {
        this.updateTime = updateTime;
    }
}
