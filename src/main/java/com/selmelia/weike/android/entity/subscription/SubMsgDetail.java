/*
 * Represents one subscription account message as stored for a user: owning user and account ids, a
 * type code, title, body, links and image addresses, creation time, read, share and preview flags,
 * and two nested payloads kept as text. Fields are filled only through setters after the empty
 * constructor, and none is validated or derived.
 */
package com.selmelia.weike.android.entity.subscription;

import java.io.Serializable;
import java.util.Date;

/**
 * 订阅号消息实体（属于某个用户）
 */
public class SubMsgDetail implements Serializable
{
    /**
     * Stream version id; changing it breaks reading instances serialized with the old value.
     */
    private static final long serialVersionUID = 3406117895462918475L;

    /**
     * 消息ID
     */
    private String id;

    /**
     * 拥有者用户ID
     */
    private String userId;

    /**
     * 所属订阅号ID
     */
    private String publicId;

    /**
     * 消息类型，见 SubscriptionTypeEnum
     */
    private int msgType;

    /**
     * 标题
     */
    private String title;

    /**
     * 正文（描述）
     */
    private String remark;

    /**
     * 内容链接
     */
    private String contentUrl;

    /**
     * 图片地址
     */
    private String picsUrl;

    /**
     * 图片说明
     */
    private String picsTip;

    /**
     * 方形图片地址
     */
    private String squareImgUrl;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 是否已读
     */
    private boolean readed;

    /**
     * 是否可分享
     */
    private boolean share;

    /**
     * 是否为预览消息
     */
    private boolean preview;

    /**
     * 子消息（JSON文本）
     */
    private String subSubMsg;

    /**
     * 通知消息内容（JSON文本）
     */
    private String noticeMsg;

    public SubMsgDetail()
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

    /**
     * Refers to the account by id only; no object for that account is held here.
     */
    public String getPublicId()
    {
        return publicId;
    }

    public void setPublicId(String publicId)
    {
        this.publicId = publicId;
    }

    /**
     * An int code, while Subscription holds its latest message type as SubscriptionTypeEnum, so
     * the two entities store the type in different forms.
     */
    public int getMsgType()
    {
        return msgType;
    }

    public void setMsgType(int msgType)
    {
        this.msgType = msgType;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    public String getContentUrl()
    {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl)
    {
        this.contentUrl = contentUrl;
    }

    public String getPicsUrl()
    {
        return picsUrl;
    }

    public void setPicsUrl(String picsUrl)
    {
        this.picsUrl = picsUrl;
    }

    public String getPicsTip()
    {
        return picsTip;
    }

    public void setPicsTip(String picsTip)
    {
        this.picsTip = picsTip;
    }

    /**
     * Kept apart from picsUrl; neither image address is derived from the other.
     */
    public String getSquareImgUrl()
    {
        return squareImgUrl;
    }

    public void setSquareImgUrl(String squareImgUrl)
    {
        this.squareImgUrl = squareImgUrl;
    }

    /**
     * Returned by reference, so changing the Date changes this message's time.
     */
    public Date getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(Date createTime)
    {
        this.createTime = createTime;
    }

    /**
     * A plain flag; no record is kept of when the message was read.
     */
    public boolean isReaded()
    {
        return readed;
    }

    public void setReaded(boolean readed)
    {
        this.readed = readed;
    }

    public boolean isShare()
    {
        return share;
    }

    public void setShare(boolean share)
    {
        this.share = share;
    }

    public boolean isPreview()
    {
        return preview;
    }

    public void setPreview(boolean preview)
    {
        this.preview = preview;
    }

    /**
     * Nested message data kept as unparsed text; this class does not decode it.
     */
    public String getSubSubMsg()
    {
        return subSubMsg;
    }

    public void setSubSubMsg(String subSubMsg)
    {
        this.subSubMsg = subSubMsg;
    }

    /**
     * Also unparsed text, independent of subSubMsg.
     */
    public String getNoticeMsg()
    {
        return noticeMsg;
    }

    public void setNoticeMsg(String noticeMsg)
    {
        this.noticeMsg = noticeMsg;
    }
}
