/*
 * Serializable snapshot of the logged-in user: identity and session ticket, profile fields, user
 * type, region and SMS settings, the site's server configuration and the user's class list. Every
 * field is stored and returned as given, with no checks. The object-valued fields and the list are
 * written along with it when it is serialized, so their types must be serializable for that to
 * succeed.
 */
package com.selmelia.weike.android.entity;

import com.selmelia.weike.android.enums.UserType;

import java.io.Serializable;
import java.util.List;

/**
 * 当前登录用户信息
 */
public class LoginedUser implements Serializable
{
    /**
     * Fixed serialization id; changing it breaks reading earlier serialized instances.
     */
    private static final long serialVersionUID = -8546224350380093532L;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 会话票据
     */
    private String ticket;

    /**
     * 用户账号（序号）
     */
    private String sequence;

    /**
     * 昵称
     */
    private String nickName;

    /**
     * 头像地址
     */
    private String headIcon;

    /**
     * 绑定的手机号码
     */
    private String phone;

    /**
     * 用户类型
     */
    private UserType userType;

    /**
     * 地图（区域）类型
     */
    private int mapType;

    /**
     * 是否开通短信：1 开通
     */
    private int smsEnable;

    /**
     * 所属站点的服务器配置
     */
    private WebsiteConfig websiteConfig;

    /**
     * 所在班级列表
     */
    private List<Clazz> classList;

    public LoginedUser()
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

    public String getTicket()
    {
        return ticket;
    }

    public void setTicket(String ticket)
    {
        this.ticket = ticket;
    }

    public String getSequence()
    {
        return sequence;
    }

    public void setSequence(String sequence)
    {
        this.sequence = sequence;
    }

    public String getNickName()
    {
        return nickName;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    public String getHeadIcon()
    {
        return headIcon;
    }

    public void setHeadIcon(String headIcon)
    {
        this.headIcon = headIcon;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public UserType getUserType()
    {
        return userType;
    }

    public void setUserType(UserType userType)
    {
        this.userType = userType;
    }

    public int getMapType()
    {
        return mapType;
    }

    public void setMapType(int mapType)
    {
        this.mapType = mapType;
    }

    /**
     * Unset reads 0, which is not the enabled value 1, so an object never filled counts as SMS not
     * enabled.
     */
    public int getSmsEnable()
    {
        return smsEnable;
    }

    public void setSmsEnable(int smsEnable)
    {
        this.smsEnable = smsEnable;
    }

    /**
     * Returns the stored configuration itself; it is null until set, so check it before reading
     * server settings from it.
     */
    public WebsiteConfig getWebsiteConfig()
    {
        return websiteConfig;
    }

    public void setWebsiteConfig(WebsiteConfig websiteConfig)
    {
        this.websiteConfig = websiteConfig;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this object;
     * null until set.
     */
    public List<Clazz> getClassList()
    {
        return classList;
    }

    public void setClassList(List<Clazz> classList)
    {
        this.classList = classList;
    }
}
