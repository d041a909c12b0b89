/*
 * Serializable record linking an owner id to a friend's user id, with the remark name the owner
 * gave. Accessors store and return values without checks, and no code here ties the two ids
 * together; every field is null until set.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

/**
 * 好友关系实体（拥有者、好友、备注名）
 */
public class Friend implements Serializable
{
    /**
     * Fixed serialization id; changing it breaks reading earlier serialized instances.
     */
    private static final long serialVersionUID = 3325802190772863357L;

    /**
     * 拥有者（当前登录用户）ID
     */
    private String userId;

    /**
     * 好友用户ID
     */
    private String friendUserId;

    /**
     * 好友备注名
     */
    private String remarkName;

    public Friend()
    {
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getFriendUserId()
    {
        return friendUserId;
    }

    public void setFriendUserId(String friendUserId)
    {
        this.friendUserId = friendUserId;
    }

    public String getRemarkName()
    {
        return remarkName;
    }

    public void setRemarkName(String remarkName)
    {
        this.remarkName = remarkName;
    }
}
