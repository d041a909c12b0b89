/*
 * Reports the outcome of one request: a success flag, a message, an untyped result object and a
 * forbidden flag. The two-argument constructor sets only success and message, leaving object null
 * and forbidden false.
 */
package com.selmelia.weike.android.entity;

import java.io.Serializable;

/**
 * 请求结果：是否成功、提示信息和结果对象
 */
public class Results implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean success;
    private String message;
    private Object object;
    private boolean forbidden;

    public Results() {
    }

    public Results(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Typed as Object, so callers must cast it to whatever type the producer stored.
     */
    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isForbidden() {
        return forbidden;
    }

    public void setForbidden(boolean forbidden) {
        this.forbidden = forbidden;
    }
}
