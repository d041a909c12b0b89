/*
 * Serializable record of one saved login: region code, user name, password and whether to log in
 * automatically, kept as plain fields with accessors.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

/**
 * 保存的登录账号记录（某个区域的用户名、密码和自动登录标志）
 */
public class LoginUser implements Serializable
{
    /**
     * Fixed serialization id; changing it stops earlier serialized instances from reading back.
     */
    private static final long serialVersionUID = 5905826043164928343L;

    /**
     * 区域代码
     */
    private String region;

    /**
     * 用户名
     */
    private String username;

    /**
     * 密码
     */
    private String password;

    /**
     * 是否自动登录
     */
    private boolean autoLogin;

    public LoginUser()
    {
    }

    public String getRegion()
    {
        return region;
    }

    public void setRegion(String region)
    {
        this.region = region;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * A boolean field, so an object never set reads as no auto-login.
     */
    public boolean isAutoLogin()
    {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin)
    {
        this.autoLogin = autoLogin;
    }
}
