/*
 * Serializable id and name pair with plain accessors; both fields stay null until set.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

/**
 * 班级（或通知接收分组）实体
 */
public class Clazz implements Serializable
{
    /**
     * Fixed serialization id; changing it stops earlier serialized instances from reading back.
     */
    private static final long serialVersionUID = 4806223415739560182L;

    /**
     * 班级ID
     */
    private String id;

    /**
     * 班级名称
     */
    private String name;

    public Clazz()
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
}
