/*
 * Represents one learning circle post: author and owner ids, display name and avatar, text,
 * picture, voice, document and shared web page data, creation time, share type and upload status.
 * Comments and praises are held twice, as text in commentData and praiseData and as untyped lists,
 * and nothing here keeps the two forms in step. A localData flag marks posts created on the
 * device. Every field is set through setters after the empty constructor.
 */
package com.selmelia.weike.android.entity.learning;

import java.io.Serializable;
import java.util.List;

/**
 * 学习圈发表内容实体
 */
public class LearningCircle implements Serializable
{
    /**
     * Stream version id; changing it breaks reading instances serialized with the old value.
     */
    private static final long serialVersionUID = -6218547090147286309L;

    /**
     * 发表ID
     */
    private String id;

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
     * 图片地址
     */
    private String pics;

    /**
     * 图片本地路径
     */
    private String pictures;

    /**
     * 图片说明
     */
    private String picsTip;

    /**
     * 语音地址
     */
    private String sounds;

    /**
     * 语音本地路径
     */
    private String soundVoices;

    /**
     * 语音时长（秒）
     */
    private int timeLength;

    /**
     * 文档ID
     */
    private String docId;

    /**
     * 文档名称
     */
    private String docName;

    /**
     * 文档类型，见 DocumentTypeEnums
     */
    private int docType;

    /**
     * 文档大小（显示文本）
     */
    private String docSize;

    /**
     * 文档路径
     */
    private String docPath;

    /**
     * 分享网页标题
     */
    private String webTitle;

    /**
     * 分享网页封面图地址
     */
    private String webCoverPic;

    /**
     * 分享网页描述
     */
    private String webRemark;

    /**
     * 分享网页地址
     */
    private String webUrl;

    /**
     * 分享网页参数
     */
    private String webParam;

    /**
     * 创建时间（毫秒）
     */
    private long creationTime;

    /**
     * 分享类型，见 ShareTypeEnum
     */
    private int shareType;

    /**
     * 上传状态，见 ShareStatusEnum
     */
    private int status;

    /**
     * 评论的JSON文本
     */
    private String commentData;

    /**
     * 点赞的JSON文本
     */
    private String praiseData;

    /**
     * 评论列表
     */
    private List<?> commentList;

    /**
     * 点赞列表
     */
    private List<?> praiseList;

    /**
     * 是否为本地新发表（尚未上传）的数据
     */
    private boolean localData;

    public LearningCircle()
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
     * Pictures have two independent fields: pics for remote addresses and pictures for local
     * paths, and neither is derived from the other.
     */
    public String getPics()
    {
        return pics;
    }

    public void setPics(String pics)
    {
        this.pics = pics;
    }

    public String getPictures()
    {
        return pictures;
    }

    public void setPictures(String pictures)
    {
        this.pictures = pictures;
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
     * Voice also has two independent fields: sounds for the remote address and soundVoices for the
     * local path.
     */
    public String getSounds()
    {
        return sounds;
    }

    public void setSounds(String sounds)
    {
        this.sounds = sounds;
    }

    public String getSoundVoices()
    {
        return soundVoices;
    }

    public void setSoundVoices(String soundVoices)
    {
        this.soundVoices = soundVoices;
    }

    /**
     * Held as an int number of seconds; it is not computed from any voice file here.
     */
    public int getTimeLength()
    {
        return timeLength;
    }

    public void setTimeLength(int timeLength)
    {
        this.timeLength = timeLength;
    }

    /**
     * The doc fields carry the same id, name, type, size and path as MyDocument, but they are
     * stored flat on the post rather than as a MyDocument object.
     */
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

    public int getDocType()
    {
        return docType;
    }

    public void setDocType(int docType)
    {
        this.docType = docType;
    }

    /**
     * Size is display text, not a byte count, so it cannot be used for arithmetic.
     */
    public String getDocSize()
    {
        return docSize;
    }

    public void setDocSize(String docSize)
    {
        this.docSize = docSize;
    }

    public String getDocPath()
    {
        return docPath;
    }

    public void setDocPath(String docPath)
    {
        this.docPath = docPath;
    }

    public String getWebTitle()
    {
        return webTitle;
    }

    public void setWebTitle(String webTitle)
    {
        this.webTitle = webTitle;
    }

    public String getWebCoverPic()
    {
        return webCoverPic;
    }

    public void setWebCoverPic(String webCoverPic)
    {
        this.webCoverPic = webCoverPic;
    }

    public String getWebRemark()
    {
        return webRemark;
    }

    public void setWebRemark(String webRemark)
    {
        this.webRemark = webRemark;
    }

    public String getWebUrl()
    {
        return webUrl;
    }

    public void setWebUrl(String webUrl)
    {
        this.webUrl = webUrl;
    }

    /**
     * Stored as one opaque string; this class does no parsing of it.
     */
    public String getWebParam()
    {
        return webParam;
    }

    public void setWebParam(String webParam)
    {
        this.webParam = webParam;
    }

    /**
     * A long in milliseconds, unlike the Date used for times in MsgDetail and SubMsgDetail.
     */
    public long getCreationTime()
    {
        return creationTime;
    }

    public void setCreationTime(long creationTime)
    {
        this.creationTime = creationTime;
    }

    /**
     * An int code; changing it does not reset the picture, voice, document or web fields.
     */
    public int getShareType()
    {
        return shareType;
    }

    public void setShareType(int shareType)
    {
        this.shareType = shareType;
    }

    /**
     * Upload state as an int code; the setter enforces no order of transitions between codes.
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
     * Raw text form of the comments; setting it leaves commentList unchanged, so the two have to
     * be updated together.
     */
    public String getCommentData()
    {
        return commentData;
    }

    public void setCommentData(String commentData)
    {
        this.commentData = commentData;
    }

    public String getPraiseData()
    {
        return praiseData;
    }

    public void setPraiseData(String praiseData)
    {
        this.praiseData = praiseData;
    }

    /**
     * The element type is unchecked (List<?>), so callers cast each element; the list is returned
     * by reference and may be null.
     */
    public List<?> getCommentList()
    {
        return commentList;
    }

    public void setCommentList(List<?> commentList)
    {
        this.commentList = commentList;
    }

    /**
     * Same as commentList: unchecked element type, returned by reference and possibly null.
     */
    public List<?> getPraiseList()
    {
        return praiseList;
    }

    public void setPraiseList(List<?> praiseList)
    {
        this.praiseList = praiseList;
    }

    /**
     * Nothing in this class clears the flag after upload; it changes only through setLocalData.
     */
    public boolean isLocalData()
    {
        return localData;
    }

    public void setLocalData(boolean localData)
    {
        this.localData = localData;
    }
}
