/*
 * Checks user-entered text against the server's sensitive-word service. queryForbiddenWords checks
 * the login info and builds the endpoint from the logged-in user's server address. It then posts
 * the user ID and content synchronously through BaseHttpTask.post, with toResults as the data
 * callback. A forbidden verdict comes back as a failed Results that is flagged forbidden and
 * carries the word list, so callers can tell it apart from a failed request. Calls block, so they
 * belong on a background thread.
 */
package com.selmelia.weike.android.util;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 敏感词检查：同步请求应用服务器，须在后台线程调用
 */
public class ForbiddenWordsHttpUtils {

    /** 敏感词检查接口 */
    public static final String URL_QUERY_FORBIDDEN_WORDS = "/common/queryForbiddenWords.json";

    /**
     * 检查文字是否含敏感词。返回：不含时 isSuccess() 为 true；含有时 isSuccess() 为 false、
     * isForbidden() 为 true，getObject() 为服务器给出的敏感词列表（List&lt;String&gt;），消息列出这些词；
     * 请求失败时 isSuccess() 与 isForbidden() 都为 false，消息说明原因
     */
    public static Results queryForbiddenWords(Context context, LoginedUser loginedUser, String content) {
        // Null or empty text counts as clean and never causes a network round trip.
        if (content == null || content.length() == 0) {
            return new Results(true, null);
        }
        if (loginedUser == null || loginedUser.getWebsiteConfig() == null
                || loginedUser.getWebsiteConfig().getEtohUrl() == null) {
            return new Results(false, "登录信息已失效，请重新登录");
        }
        String baseUrl = loginedUser.getWebsiteConfig().getEtohUrl();
        // Trailing slashes are stripped because the endpoint path starts with "/"; a base ending
        // in "ctx//" becomes "ctx", so the joined URL has a single slash.
        while (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", loginedUser.getUserId());
        params.put("content", content);
        Results results = BaseHttpTask.post(loginedUser.getTicket(), baseUrl + URL_QUERY_FORBIDDEN_WORDS, params,
                new AsyncTaskDataCallback() {
                    @Override
                    public Object dataCallback(JSONObject data) throws JSONException {
                        return toResults(data);
                    }
                });
        // A failure that is not a forbidden verdict and has no server message gets a generic retry
        // text, so callers always have something to show; forbidden results keep their word-list
        // message.
        if (!results.isSuccess() && !results.isForbidden()
                && (results.getMessage() == null || results.getMessage().length() == 0)) {
            results.setMessage("敏感词检查失败，请稍后重试");
        }
        return results;
    }

    /**
     * data：{"forbidden":true|false,"words":["...", ...]}
     */
    private static Results toResults(JSONObject data) {
        // A null data object, or a missing or false "forbidden" field, means the text is clean.
        boolean forbidden = data != null && data.getBooleanValue("forbidden");
        if (!forbidden) {
            return new Results(true, null);
        }
        List<String> words = new ArrayList<String>();
        JSONArray array = data.getJSONArray("words");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                String word = array.getString(i);
                // Null and empty entries are dropped so the message and the returned list have no
                // blank items.
                if (word != null && word.length() > 0) {
                    words.add(word);
                }
            }
        }
        // With words ["a", "b"] the message is "文字中含有敏感词：a、b"; with an empty list only the prefix
        // remains.
        StringBuilder message = new StringBuilder("文字中含有敏感词");
        for (int i = 0; i < words.size(); i++) {
            message.append(i == 0 ? "：" : "、").append(words.get(i));
        }
        Results results = new Results(false, message.toString());
        // The forbidden flag is what separates this from a request failure, since isSuccess() is
        // false in both.
        results.setForbidden(true);
        results.setObject(words);
        return results;
    }
}
