/*
 * Serializable holder pairing a version number with a list of added groups, filled through setters
 * and read back unchanged through getters.
 */
package com.selmelia.weike.android.dto;

import com.selmelia.weike.android.entity.chat.MsgGroupAdded;

import java.io.Serializable;
import java.util.List;

/**
 * 服务器返回的“已添加群组”列表及其版本号（getHasAddedGroup.htm 的结果）
 */
public class MsgGroupAddedDto implements Serializable
{
    /**
     * Fixed serialization id; changing it breaks reading instances serialized earlier.
     */
    private static final long serialVersionUID = 5417265539871046215L;

    /**
     * 服务器上已添加群组列表的版本号
     */
    private long version;

    /**
     * 用户已添加的群组
     */
    private List<MsgGroupAdded> groupAddeds;

    public MsgGroupAddedDto()
    {
    }

    public long getVersion()
    {
        return version;
    }

    public void setVersion(long version)
    {
        this.version = version;
    }

    public List<MsgGroupAdded> getGroupAddeds()
    {
        // Returns the stored list itself, not a copy; null until set.
        return groupAddeds;
    }

    public void setGroupAddeds(List<MsgGroupAdded> groupAddeds)
    {
        this.groupAddeds = groupAddeds;
    }
}
