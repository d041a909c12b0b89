/*
 * Lists the two account kinds used to log in, each mapped to a text code: "1" for email and "2"
 * for mobile.
 */
package com.selmelia.weike.android.enums;

/**
 * 登录账号类型，getValue() 为文本形式的类型码。
 */
public enum LoginTypeEnum
{
    /**
     * 邮箱
     */
    EMAIL("1"),
    /**
     * 手机号
     */
    MOBILE("2");

    private String value;

    LoginTypeEnum(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
