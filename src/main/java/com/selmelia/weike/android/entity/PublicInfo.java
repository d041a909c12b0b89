/*
 * Holds the id, name and icon address of one subscription account as a serializable bean, filled
 * through setters after the empty constructor.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

/**
 * 订阅号（公众号）信息实体
 */
public class PublicInfo implements Serializable
{
    /**
     * Stream version id; changing it breaks reading instances serialized with the old value.
     */
    private static final long serialVersionUID = -490785913826401733L;

    /**
     * 订阅号ID
     */
    private String id;

    /**
     * 订阅号名称
     */
    private String name;

    /**
     * 图标地址
     */
    private String iconUrl;

    public PublicInfo()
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
}
