/*
 * Maps the qrcodeType text of a scanned code to an action. valueOfStr resolves the text to a
 * constant and falls back to UNKNOWN, whose own value is null.
 */
package com.selmelia.weike.android.enums;

/**
 * 二维码动作类型，对应二维码地址中的 qrcodeType 参数。
 */
public enum QRCodeEnum
{
    /**
     * 加入班级
     */
    CLAZZ("1"),
    /**
     * 进入圈子
     */
    CIRCLE("2"),
    /**
     * 添加联系人
     */
    USER("3"),
    /**
     * PC 网页登录
     */
    PC_LOGIN("4"),
    /**
     * 订阅号登录
     */
    SUBSCRIPTION_LOGIN("5"),
    /**
     * 订阅号绑定
     */
    SUBSCRIPTION_BIND("6"),
    /**
     * 无法识别的类型（直接访问该地址）
     */
    UNKNOWN(null);

    private String value;

    QRCodeEnum(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * 按 qrcodeType 文本查找，null 或未知的文本返回 UNKNOWN。
     */
    public static QRCodeEnum valueOfStr(String value)
    {
        if (value != null)
        {
            for (QRCodeEnum type : values())
            {
                // Calling equals on the argument rather than on type.value means UNKNOWN's null
                // value is never dereferenced. For example, "4" returns PC_LOGIN and "7" returns
                // UNKNOWN.
                if (value.equals(type.value))
                {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }
}
