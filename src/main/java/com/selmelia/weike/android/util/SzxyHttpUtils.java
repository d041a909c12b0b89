/*
 * Blocking calls to the application server built on BaseHttpTask.post and authenticated with the
 * logged-in user's ticket. getBaseUrl derives the server root from the user's website config, and
 * both public methods return early with an empty or failed result when it is missing. queryUsers
 * joins the IDs into one comma-separated parameter and parses the reply with parseUsers as the
 * data callback. updateAccountV3 posts the account as JSON without a callback and maps the reply
 * into a Result<String> with a fallback message.
 */
package com.selmelia.weike.android.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.Account;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 同步（阻塞）调用应用服务器的接口，须在后台线程调用
 */
public class SzxyHttpUtils {

    private static final String TAG = "SzxyHttpUtils";

    /** 按 ID 查询用户资料 */
    public static final String URL_QUERY_USERS = "/user/queryUsers.json";

    /** 修改账号信息（如绑定/更换手机号） */
    public static final String URL_UPDATE_ACCOUNT_V3 = "/user/updateAccountV3.json";

    /**
     * 从服务器取这些用户的资料（userId、name、headIcon）。没有登录信息、没有 ID 或请求失败时返回空列表
     */
    public static List<EtohUser> queryUsers(LoginedUser loginedUser, String... userIds) {
        String baseUrl = getBaseUrl(loginedUser);
        if (baseUrl == null || userIds == null || userIds.length == 0) {
            return new ArrayList<EtohUser>();
        }
        StringBuilder ids = new StringBuilder();
        // The IDs (null, "", "u1", "u2") become "u1,u2"; if every ID is empty, an empty list is
        // returned without a request.
        for (String userId : userIds) {
            if (userId == null || userId.length() == 0) {
                continue;
            }
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(userId);
        }
        if (ids.length() == 0) {
            return new ArrayList<EtohUser>();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userIds", ids.toString());
        Results results = BaseHttpTask.post(loginedUser.getTicket(), baseUrl + URL_QUERY_USERS, params,
                new AsyncTaskDataCallback() {
                    @Override
                    public Object dataCallback(JSONObject data) throws JSONException {
                        return parseUsers(data);
                    }
                });
        // A failed request and an unexpected object type both end in a warning and an empty list,
        // so callers see no difference between failure and no matches.
        if (results.isSuccess() && results.getObject() instanceof List) {
            @SuppressWarnings("unchecked")
            List<EtohUser> users = (List<EtohUser>) results.getObject();
            return users;
        }
        LogUtils.warn(TAG, "queryUsers failed: " + results.getMessage());
        return new ArrayList<EtohUser>();
    }

    /**
     * data：{"users":[{"userId","name","headIcon"}, ...]}
     */
    private static List<EtohUser> parseUsers(JSONObject data) {
        List<EtohUser> users = new ArrayList<EtohUser>();
        JSONArray array = data == null ? null : data.getJSONArray("users");
        if (array == null) {
            return users;
        }
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);
            // Items without userId are skipped; name and headIcon can be null on the users that
            // are kept.
            if (object == null || object.getString("userId") == null) {
                continue;
            }
            EtohUser user = new EtohUser();
            user.setUserId(object.getString("userId"));
            user.setName(object.getString("name"));
            user.setHeadIcon(object.getString("headIcon"));
            users.add(user);
        }
        return users;
    }

    /**
     * 把修改后的账号信息（JSON）提交给服务器。tag 为修改的类别（原样传给服务器，如 4 为手机号）。
     */
    public static Result<String> updateAccountV3(Context context, Account account, LoginedUser loginedUser, int tag) {
        String baseUrl = getBaseUrl(loginedUser);
        if (baseUrl == null) {
            return new Result<String>(false, "登录信息已失效，请重新登录");
        }
        if (account == null) {
            return new Result<String>(false, "账号信息为空");
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", loginedUser.getUserId());
        // The whole account is sent as one fastjson-serialized string parameter.
        params.put("account", JSON.toJSONString(account));
        params.put("tag", String.valueOf(tag));
        // No data callback is given, so only the reply's success flag and message are used.
        Results results = BaseHttpTask.post(loginedUser.getTicket(), baseUrl + URL_UPDATE_ACCOUNT_V3, params, null);
        if (results.isSuccess()) {
            // On success the server message is passed through and may be null.
            return new Result<String>(true, results.getMessage());
        }
        String message = results.getMessage();
        return new Result<String>(false, message == null || message.length() == 0 ? "提交失败，请稍后重试" : message);
    }

    /**
     * 服务器地址（LoginedUser.getWebsiteConfig().getEtohUrl()，去掉末尾的 /）；没有时为 null
     */
    private static String getBaseUrl(LoginedUser loginedUser) {
        if (loginedUser == null || loginedUser.getWebsiteConfig() == null) {
            return null;
        }
        String url = loginedUser.getWebsiteConfig().getEtohUrl();
        // An empty address counts as missing here, the same as null.
        if (url == null || url.length() == 0) {
            return null;
        }
        // An address made only of slashes ends up as "" and is returned as it is, not as null.
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
