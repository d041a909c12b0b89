/*
 * Serializes the request parameter map into a JSON string with fastjson for the socket message
 * body, turning nested lists into JSON arrays.
 */
package com.selmelia.weike.android.util;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * 新协议 socket 消息的辅助方法
 */
public class NewTypeSocketUtil {

    /**
     * 把请求参数（值可以是字符串、数字或列表）转成 JSON 字符串，作为协议消息体
     */
    public static String getJsonStringParams(Map<String, Object> params) {
        return JSON.toJSONString(params);
    }
}
