/*
 * Represents one chat message owned by a user: sender, recipient type and id, direction, type
 * code, content, timestamps, send and receipt state, plus five optional extension strings. The
 * thirteen-argument constructor fills every field except the extension strings, which stay null
 * until their setters run. Every field is mutable, and the Date fields are stored and returned by
 * reference.
 */
package com.selmelia.weike.android.entity.chat;

import com.selmelia.weike.android.enums.VoiceMsgType;

import java.io.Serializable;
import java.util.Date;

/**
 * 聊天消息实体
 */
public class MsgDetail implements Serializable
{
    /**
     * Stream version id; changing it breaks reading instances serialized with the old value.
     */
    private static final long serialVersionUID = -4315128542338411710L;

    /**
     * 消息ID
     */
    private String id;

    /**
     * 拥有者用户ID
     */
    private String ownerUserId;

    /**
     * 发送者用户ID
     */
    private String fromUserId;

    /**
     * 接收类型，见 ToType
     */
    private int toType;

    /**
     * 接收者ID（用户ID或群组ID）
     */
    private String toId;

    /**
     * 是否为自己发出的消息
     */
    private boolean out;

    /**
     * 消息类型，见 MsgType
     */
    private int msgType;

    /**
     * 消息内容
     */
    private String content;

    /**
     * 创建时间
     */
    private Date creationTime;

    /**
     * （语音）消息已读状态
     */
    private VoiceMsgType voiceMsgType;

    /**
     * 发送状态，见 ChatSendEnum
     */
    private int sendStatus;

    /**
     * 是否需要回执
     */
    private int needBack;

    /**
     * 修改时间
     */
    private Date modifyTime;

    /**
     * 扩展内容（分享图标地址）
     */
    private String contentExt;

    /**
     * 扩展内容一（分享标题）
     */
    private String contentExtOne;

    /**
     * 扩展内容二
     */
    private String contentExtTwo;

    /**
     * 扩展内容四
     */
    private String contentExtFour;

    /**
     * 扩展内容五（分享描述）
     */
    private String contentExtFive;

    public MsgDetail()
    {
    }

    /**
     * Argument order must match the parameter list exactly: neighbouring parameters share types
     * (three Strings at the start, sendStatus and needBack as adjacent ints), so swapped arguments
     * compile without error.
     */
    public MsgDetail(String id, String ownerUserId, String fromUserId, int toType, String toId, boolean out,
            int msgType, String content, Date creationTime, VoiceMsgType voiceMsgType, int sendStatus, int needBack,
            Date modifyTime)
    {
        this.id = id;
        this.ownerUserId = ownerUserId;
        this.fromUserId = fromUserId;
        this.toType = toType;
        this.toId = toId;
        this.out = out;
        this.msgType = msgType;
        this.content = content;
        this.creationTime = creationTime;
        this.voiceMsgType = voiceMsgType;
        this.sendStatus = sendStatus;
        this.needBack = needBack;
        this.modifyTime = modifyTime;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getOwnerUserId()
    {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId)
    {
        this.ownerUserId = ownerUserId;
    }

    public String getFromUserId()
    {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId)
    {
        this.fromUserId = fromUserId;
    }

    public int getToType()
    {
        return toType;
    }

    /**
     * Accepts any int; no check against known recipient types is made here.
     */
    public void setToType(int toType)
    {
        this.toType = toType;
    }

    public String getToId()
    {
        return toId;
    }

    public void setToId(String toId)
    {
        this.toId = toId;
    }

    /**
     * Stored independently of fromUserId and ownerUserId, so nothing here keeps this flag in step
     * with those ids when either changes.
     */
    public boolean isOut()
    {
        return out;
    }

    public void setOut(boolean out)
    {
        this.out = out;
    }

    public int getMsgType()
    {
        return msgType;
    }

    /**
     * Accepts any int without checking; the meaning of each code is not defined in this class.
     */
    public void setMsgType(int msgType)
    {
        this.msgType = msgType;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    /**
     * Returns the same Date object held here, so mutating it changes this message's creation time.
     */
    public Date getCreationTime()
    {
        return creationTime;
    }

    public void setCreationTime(Date creationTime)
    {
        this.creationTime = creationTime;
    }

    /**
     * Null when the empty constructor was used or null was passed in, so readers have to handle
     * that case.
     */
    public VoiceMsgType getVoiceMsgType()
    {
        return voiceMsgType;
    }

    public void setVoiceMsgType(VoiceMsgType voiceMsgType)
    {
        this.voiceMsgType = voiceMsgType;
    }

    public int getSendStatus()
    {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus)
    {
        this.sendStatus = sendStatus;
    }

    /**
     * An int rather than a boolean, so any value, including an unexpected code, is passed through
     * unchanged.
     */
    public int getNeedBack()
    {
        return needBack;
    }

    public void setNeedBack(int needBack)
    {
        this.needBack = needBack;
    }

    /**
     * Also returned by reference, and null when the message was built through the empty
     * constructor and never set.
     */
    public Date getModifyTime()
    {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime)
    {
        this.modifyTime = modifyTime;
    }

    /**
     * There is no contentExtThree field; the extension slots go from Two straight to Four.
     */
    public String getContentExt()
    {
        return contentExt;
    }

    public void setContentExt(String contentExt)
    {
        this.contentExt = contentExt;
    }

    public String getContentExtOne()
    {
        return contentExtOne;
    }

    public void setContentExtOne(String contentExtOne)
    {
        this.contentExtOne = contentExtOne;
    }

    public String getContentExtTwo()
    {
        return contentExtTwo;
    }

    public void setContentExtTwo(String contentExtTwo)
    {
        this.contentExtTwo = contentExtTwo;
    }

    public String getContentExtFour()
    {
        return contentExtFour;
    }

    public void setContentExtFour(String contentExtFour)
    {
        this.contentExtFour = contentExtFour;
    }

    public String getContentExtFive()
    {
        return contentExtFive;
    }

    public void setContentExtFive(String contentExtFive)
    {
        this.contentExtFive = contentExtFive;
    }
}
