/*
 * Posts a form to a URL off the main thread and turns the JSON reply into a Results that is
 * delivered on the main thread. doInBackground calls the static post, which encodes the form and
 * passes it to send. send makes the request, parses the reply and can let the data callback
 * convert the data. onPostExecute dismisses the optional progress dialog and picks the success or
 * fail callback. The dataResults flag links the two threads: the worker sets it when the data
 * callback produced a Results, and the main thread reads it.
 */
package com.selmelia.weike.android.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.io.IOUtils;
import com.selmelia.weike.android.entity.Params;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.weike.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.weike.android.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求任务：参数依次为票据、地址、表单字段。服务端返回
 * {"success":true|false,"message":"...","code":N,"data":{...}}，成功时 data 交给数据回调转换，
 * 然后在主线程调用成功或失败回调。失败时 Results.getObject() 为服务端原始返回。
 * 数据回调返回的 Results 即为结果，且总是交给成功回调（由其 isSuccess() 报告业务结果）。
 */
public class BaseHttpTask extends AsyncTask<Params, Integer, Results> {
    private static final String TAG = BaseHttpTask.class.getSimpleName();
    /**
     * Applied separately to connecting and to each read.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final Context context;
    private final boolean showProgress;
    private ProgressDialog progressDialog;
    private AsyncTaskSuccessCallback asyncTaskSuccessCallback;
    private AsyncTaskFailCallback asyncTaskFailCallback;
    protected AsyncTaskDataCallback asyncTaskDataCallback;
    /** 数据回调返回了 Results（服务端请求本身成功） */
    private volatile boolean dataResults;

    public BaseHttpTask(Context context, boolean showProgress) {
        this.context = context;
        this.showProgress = showProgress;
    }

    public void setAsyncTaskSuccessCallback(AsyncTaskSuccessCallback asyncTaskSuccessCallback) {
        this.asyncTaskSuccessCallback = asyncTaskSuccessCallback;
    }

    public void setAsyncTaskFailCallback(AsyncTaskFailCallback asyncTaskFailCallback) {
        this.asyncTaskFailCallback = asyncTaskFailCallback;
    }

    public void setAsyncTaskDataCallback(AsyncTaskDataCallback asyncTaskDataCallback) {
        this.asyncTaskDataCallback = asyncTaskDataCallback;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog = ProgressDialog.show(context, null, "请稍候...");
        }
    }

    @Override
    protected Results doInBackground(Params... params) {
        // Params are positional: index 0 is the ticket, 1 is the URL and 2 is the form map, so at
        // least three are required.
        final AsyncTaskDataCallback dataCallback = asyncTaskDataCallback;
        return post(params[0].getString(), params[1].getString(), params[2].getMap(), dataCallback == null ? null
                : new AsyncTaskDataCallback() {
                    @Override
                    public Object dataCallback(JSONObject data) {
                        Object object = dataCallback.dataCallback(data);
                        dataResults = object instanceof Results;
                        return object;
                    }
                });
    }

    @Override
    protected void onPostExecute(Results results) {
        if (progressDialog != null) {
            // Dismissed before either callback runs.
            progressDialog.dismiss();
        }
        // A Results from the data callback goes to the success callback even when its isSuccess is
        // false, so that callback must check it. Network errors, unreadable replies and
        // success=false go to the fail callback.
        if (results.isSuccess() || dataResults) {
            if (asyncTaskSuccessCallback != null) {
                asyncTaskSuccessCallback.successCallback(results);
            }
        } else if (asyncTaskFailCallback != null) {
            asyncTaskFailCallback.failCallback(results);
        }
    }

    /**
     * 同步提交表单（带票据）并解析返回，不抛异常
     */
    public static Results post(String ticket, String url, Map<String, String> params, AsyncTaskDataCallback dataCallback) {
        // Copying into a new map leaves the caller's map untouched and lets the ticket overwrite
        // any ticket entry in params.
        Map<String, String> form = new HashMap<String, String>();
        if (params != null) {
            form.putAll(params);
        }
        if (ticket != null) {
            form.put("ticket", ticket);
        }
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : form.entrySet()) {
                // Null values are left out of the body entirely instead of being sent as empty
                // fields.
                if (entry.getValue() == null) {
                    continue;
                }
                // Keys and values are URL-encoded and joined with &, in HashMap order rather than
                // insertion order. E.g. {name: a b} with ticket t yields name=a+b and ticket=t, in
                // either order.
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return send(url, "application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes("UTF-8"), dataCallback);
        } catch (UnsupportedEncodingException e) {
            return new Results(false, e.getMessage());
        }
    }

    /**
     * 发送请求体并按统一格式解析返回
     */
    static Results send(String url, String contentType, byte[] body, AsyncTaskDataCallback dataCallback) {
        String reply;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int code = connection.getResponseCode();
            // The status code only selects the stream. Error bodies are still read and parsed, so
            // success is decided only by the JSON success field.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // A missing stream gives an empty reply, which is then handled by the parsing checks
            // below.
            reply = in == null ? "" : IOUtils.toString(in, "utf-8");
            connection.disconnect();
        } catch (IOException e) {
            LogUtils.error(TAG, "请求失败" + url, e);
            // Network failures carry no raw reply object, unlike the parse failures below.
            return new Results(false, "网络连接失败，请稍后重试");
        }
        // Preset to failure with the raw text attached, so every early return below gives the fail
        // callback the server's original reply.
        Results results = new Results(false, "服务器返回数据有误");
        results.setObject(reply);
        JSONObject json;
        try {
            json = JSON.parseObject(reply);
        } catch (RuntimeException e) {
            return results;
        }
        if (json == null) {
            return results;
        }
        // The server message is copied before the success check, so failures also carry the
        // server's own text.
        results.setMessage(json.getString("message"));
        if (!json.getBooleanValue("success")) {
            return results;
        }
        results.setSuccess(true);
        // The raw reply is dropped on success. Without a data callback the object stays null.
        results.setObject(null);
        if (dataCallback != null) {
            try {
                Object object = dataCallback.dataCallback(json.getJSONObject("data"));
                // A Results from the data callback replaces this one entirely, including its
                // success flag and message.
                if (object instanceof Results) {
                    return (Results) object;
                }
                results.setObject(object);
            } catch (RuntimeException e) {
                // A callback that throws while reading data turns the request into a failure with
                // the raw reply, the same shape as an unparsable reply.
                LogUtils.error(TAG, "数据解析失败" + url, e);
                results.setSuccess(false);
                results.setMessage("服务器返回数据有误");
                results.setObject(reply);
            }
        }
        return results;
    }
}
