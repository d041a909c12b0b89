/*
 * Serializable bean of a user's id, display name and avatar address. Each is a plain field, stored
 * and returned as given, and null until set.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

/**
 * 联系人用户实体
 */
public class EtohUser implements Serializable
{
    /**
     * Fixed serialization id; changing it stops earlier serialized instances from being read back.
     */
    private static final long serialVersionUID = -6093571302614785214L;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 显示名称
     */
    private String name;

    /**
     * 头像地址
     */
    private String headIcon;

    public EtohUser()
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

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getHeadIcon()
    {
        return headIcon;
    }

    public void setHeadIcon(String headIcon)
    {
        this.headIcon = headIcon;
    }
}
