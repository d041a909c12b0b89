/*
 * Wraps one request argument as either a string or a string map; each constructor fills one field
 * and leaves the other null.
 */
package com.selmelia.weike.android.entity;

import java.util.Map;

/**
 * 异步请求的一个参数：字符串（票据、地址、文件路径）或表单字段
 */
public class Params {
    private String string;
    private Map<String, String> map;

    public Params(String string) {
        this.string = string;
    }

    public Params(Map<String, String> map) {
        this.map = map;
    }

    public String getString() {
        return string;
    }

    public Map<String, String> getMap() {
        return map;
    }
}
