/*
 * Serializable bean for one class-circle post, which may be a notice, a vote or a document share.
 * It holds the author, text, media paths, type and upload status, sign-in settings, document
 * details and vote content. It has no logic: each setter stores its argument and each getter
 * returns it. Keeping related fields consistent, such as shareType with the doc or vote fields, is
 * up to the code that fills it.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

/**
 * 班级圈发表内容实体（通知、投票、文档分享）
 */
public class GroupShare implements Serializable
{
    /**
     * Fixed serialization id; changing it stops earlier serialized instances from reading back.
     */
    private static final long serialVersionUID = 7361149021475870221L;

    /**
     * 分享ID，多个班级时为逗号分隔的多个ID
     */
    private String id;

    /**
     * 班级（分组）ID，可逗号分隔多个
     */
    private String groupId;

    /**
     * 发表人用户ID
     */
    private String userId;

    /**
     * 拥有者用户ID
     */
    private String ownerUserId;

    /**
     * 发表人显示名称
     */
    private String realName;

    /**
     * 发表人头像地址
     */
    private String headIconUrl;

    /**
     * 文字内容
     */
    private String words;

    /**
     * 是否紧急："1" 紧急，"0" 普通
     */
    private String urgent;

    /**
     * 图片本地路径，逗号分隔
     */
    private String pictures;

    /**
     * 语音本地路径
     */
    private String sounds;

    /**
     * 语音时长（秒）
     */
    private int timeLength;

    /**
     * 分享类型，见 ShareTypeEnum
     */
    private int shareType;

    /**
     * 上传状态，见 ShareStatusEnum
     */
    private int status;

    /**
     * 创建时间（毫秒）
     */
    private long creationTime;

    /**
     * 附加数据
     */
    private String data;

    /**
     * 是否需要签收：1 需要，0 不需要
     */
    private int signSwitch;

    /**
     * 签收人数
     */
    private int signCount;

    /**
     * 分享来源
     */
    private String shareSource;

    /**
     * 文档ID
     */
    private String docId;

    /**
     * 文档名称
     */
    private String docName;

    /**
     * 文档路径
     */
    private String docPath;

    /**
     * 文档类型，见 DocumentTypeEnums
     */
    private int docType;

    /**
     * 文档大小（显示文本）
     */
    private String docSize;

    /**
     * 投票内容
     */
    private MyVoteList vote;

    /**
     * 投票选项的JSON数组文本
     */
    private String voteText;

    /**
     * Leaves every field at its Java default: null for references and 0 for the numbers.
     */
    public GroupShare()
    {
    }

    /**
     * The id may join several ids with commas, so split it before using one; "a,b" yields a and b.
     */
    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getOwnerUserId()
    {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId)
    {
        this.ownerUserId = ownerUserId;
    }

    public String getRealName()
    {
        return realName;
    }

    public void setRealName(String realName)
    {
        this.realName = realName;
    }

    public String getHeadIconUrl()
    {
        return headIconUrl;
    }

    public void setHeadIconUrl(String headIconUrl)
    {
        this.headIconUrl = headIconUrl;
    }

    public String getWords()
    {
        return words;
    }

    public void setWords(String words)
    {
        this.words = words;
    }

    /**
     * Urgency is a String "1" or "0", unlike the int flags here, so compare it with equals, not
     * ==.
     */
    public String getUrgent()
    {
        return urgent;
    }

    public void setUrgent(String urgent)
    {
        this.urgent = urgent;
    }

    /**
     * Paths are joined by commas in one String; "x.jpg,y.jpg" holds two pictures.
     */
    public String getPictures()
    {
        return pictures;
    }

    public void setPictures(String pictures)
    {
        this.pictures = pictures;
    }

    public String getSounds()
    {
        return sounds;
    }

    public void setSounds(String sounds)
    {
        this.sounds = sounds;
    }

    /**
     * Length of the sound at getSounds in seconds; 0 when unset.
     */
    public int getTimeLength()
    {
        return timeLength;
    }

    public void setTimeLength(int timeLength)
    {
        this.timeLength = timeLength;
    }

    public int getShareType()
    {
        return shareType;
    }

    public void setShareType(int shareType)
    {
        this.shareType = shareType;
    }

    /**
     * Reads 0 when never set, as shareType and docType also do.
     */
    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    /**
     * A long in milliseconds, read as 0 when never set.
     */
    public long getCreationTime()
    {
        return creationTime;
    }

    public void setCreationTime(long creationTime)
    {
        this.creationTime = creationTime;
    }

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    /**
     * An int flag read as 0 when never set, which means no sign-in is required.
     */
    public int getSignSwitch()
    {
        return signSwitch;
    }

    public void setSignSwitch(int signSwitch)
    {
        this.signSwitch = signSwitch;
    }

    /**
     * A stored count only; nothing here ties it to signSwitch.
     */
    public int getSignCount()
    {
        return signCount;
    }

    public void setSignCount(int signCount)
    {
        this.signCount = signCount;
    }

    public String getShareSource()
    {
        return shareSource;
    }

    public void setShareSource(String shareSource)
    {
        this.shareSource = shareSource;
    }

    public String getDocId()
    {
        return docId;
    }

    public void setDocId(String docId)
    {
        this.docId = docId;
    }

    public String getDocName()
    {
        return docName;
    }

    public void setDocName(String docName)
    {
        this.docName = docName;
    }

    public String getDocPath()
    {
        return docPath;
    }

    public void setDocPath(String docPath)
    {
        this.docPath = docPath;
    }

    public int getDocType()
    {
        return docType;
    }

    public void setDocType(int docType)
    {
        this.docType = docType;
    }

    /**
     * Size as display text, not a number, so it cannot be summed or compared numerically.
     */
    public String getDocSize()
    {
        return docSize;
    }

    public void setDocSize(String docSize)
    {
        this.docSize = docSize;
    }

    /**
     * Returns the stored object itself. It is also written when this object is serialized, so its
     * type must be serializable for that to succeed.
     */
    public MyVoteList getVote()
    {
        return vote;
    }

    public void setVote(MyVoteList vote)
    {
        this.vote = vote;
    }

    /**
     * Kept apart from vote, and no code here derives one from the other, so whoever fills this
     * object keeps the two in step.
     */
    public String getVoteText()
    {
        return voteText;
    }

    public void setVoteText(String voteText)
    {
        this.voteText = voteText;
    }
}
