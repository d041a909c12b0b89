/*
 * Holds one chat group: id, name, avatar address, member hash, creator id, an int flag for
 * higher-level groups and a summary. The seven-argument constructor sets all seven fields, while
 * the empty constructor leaves them null or zero for setter-based filling.
 */
package com.selmelia.weike.android.entity.chat;

import java.io.Serializable;

/**
 * 聊天群组实体
 */
public class MsgGroup implements Serializable
{
    /**
     * Stream version id; changing it breaks reading instances serialized with the old value.
     */
    private static final long serialVersionUID = 8145239176650123448L;

    /**
     * 群组ID
     */
    private String id;

    /**
     * 群组名称
     */
    private String name;

    /**
     * 群头像地址
     */
    private String avatarUrl;

    /**
     * 成员哈希（用于判断成员是否变化）
     */
    private String memberHash;

    /**
     * 创建者（群主）用户ID
     */
    private String creatorId;

    /**
     * 是否为高级群
     */
    private int isHigher;

    /**
     * 群简介
     */
    private String summary;

    public MsgGroup()
    {
    }

    /**
     * The first five parameters are all Strings, so swapping any two of them compiles but stores
     * values in the wrong fields.
     */
    public MsgGroup(String id, String name, String avatarUrl, String memberHash, String creatorId, int isHigher,
            String summary)
    {
        this.id = id;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.memberHash = memberHash;
        this.creatorId = creatorId;
        this.isHigher = isHigher;
        this.summary = summary;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getAvatarUrl()
    {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Returned as stored; no hash is computed here, so whoever sets it decides what the value
     * reflects.
     */
    public String getMemberHash()
    {
        return memberHash;
    }

    public void setMemberHash(String memberHash)
    {
        this.memberHash = memberHash;
    }

    public String getCreatorId()
    {
        return creatorId;
    }

    public void setCreatorId(String creatorId)
    {
        this.creatorId = creatorId;
    }

    /**
     * An int flag, not a boolean; any value is accepted and returned as is.
     */
    public int getIsHigher()
    {
        return isHigher;
    }

    public void setIsHigher(int isHigher)
    {
        this.isHigher = isHigher;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }
}
