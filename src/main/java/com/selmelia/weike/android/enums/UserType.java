/*
 * Roles of a user with the server type codes 1 to 3. get turns a code into a role and returns null
 * for any other code; LoginModel uses it to read userType.
 */
package com.selmelia.weike.android.enums;

/**
 * 用户类型（角色），getValue() 为服务器返回的类型码。
 */
public enum UserType
{
    /**
     * 教师
     */
    TEACHER(1),
    /**
     * 学生
     */
    STUDENT(2),
    /**
     * 家长
     */
    PARENT(3);

    private int value;

    UserType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    /**
     * 按类型码查找，未知的值返回 null。
     */
    public static UserType get(int value)
    {
        for (UserType type : values())
        {
            if (type.value == value)
            {
                return type;
            }
        }
        // get(0) or get(4) end here, so callers must handle a null role.
        return null;
    }
}
