/*
 * Holds the server interface address for the user's site as a single serializable field.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

/**
 * 用户所属站点的服务器配置
 */
public class WebsiteConfig implements Serializable
{
    private static final long serialVersionUID = 3063781594012349612L;

    /**
     * 服务器接口地址（末尾不带 /）
     */
    private String etohUrl;

    public WebsiteConfig()
    {
    }

    /**
     * Returned as stored; no trailing slash is added or removed here.
     */
    public String getEtohUrl()
    {
        return etohUrl;
    }

    public void setEtohUrl(String etohUrl)
    {
        this.etohUrl = etohUrl;
    }
}
