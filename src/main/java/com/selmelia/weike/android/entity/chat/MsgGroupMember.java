/*
 * Links one user to one group together with the name the user carries inside that group, as a
 * serializable bean set through setters.
 */
package com.selmelia.weike.android.entity.chat;

import java.io.Serializable;

/**
 * 群组成员实体（群组、成员、群内备注名）
 */
public class MsgGroupMember implements Serializable
{
    private static final long serialVersionUID = 2652378814107985610L;

    /**
     * 群组ID
     */
    private String groupId;

    /**
     * 成员用户ID
     */
    private String userId;

    /**
     * 成员在群内的备注名
     */
    private String remarkName;

    public MsgGroupMember()
    {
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

    /**
     * Null when no name was set; nothing here falls back to any other name.
     */
    public String getRemarkName()
    {
        return remarkName;
    }

    public void setRemarkName(String remarkName)
    {
        this.remarkName = remarkName;
    }
}
