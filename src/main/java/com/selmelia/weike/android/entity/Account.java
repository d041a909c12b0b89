/*
 * Serializable bean carrying a single phone number, set and read through plain accessors.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

/**
 * 账号信息实体（修改绑定手机号时提交给服务器）
 */
public class Account implements Serializable
{
    /**
     * Fixed serialization id; keep it so that earlier serialized instances still read back.
     */
    private static final long serialVersionUID = -2417653082650153121L;

    /**
     * 绑定的手机号码
     */
    private String phone;

    public Account()
    {
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }
}
