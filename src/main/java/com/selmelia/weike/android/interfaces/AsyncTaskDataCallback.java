/*
 * Converts the data object of a server reply into a business object, which the caller then places
 * in Results.
 */
package com.selmelia.weike.android.interfaces;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

/**
 * 把服务端返回的 data 转成业务对象，返回值即 Results.getObject()
 */
public interface AsyncTaskDataCallback {

    Object dataCallback(JSONObject data) throws JSONException;
}
