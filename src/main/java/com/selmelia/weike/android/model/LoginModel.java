/*
 * Performs a blocking login for a saved account on a site. login posts the username and password
 * to the site's login path, turns the returned data into a LoginedUser bound to that site, and
 * stores it through AppApplication on success. Failures are logged. When showTip is set and a
 * Handler is given, the failure is also shown as a toast posted through that Handler, since login
 * runs off the main thread.
 */
package com.selmelia.weike.android.model;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.asynctask.BaseHttpTask;
import com.selmelia.weike.android.entity.LoginUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.Results;
import com.selmelia.weike.android.entity.WebsiteConfig;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.weike.android.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用保存的账号（用户名、密码）向站点登录。login() 是同步的网络调用，须在工作线程执行；
 * 成功后把服务端返回的登录用户（带上本站点配置）保存为当前登录用户。
 */
public class LoginModel {

    /** 登录地址（站点地址之后的路径） */
    public static final String LOGIN_PATH = "/mobile/login.htm";

    private static final String TAG = LoginModel.class.getSimpleName();

    private final Context context;
    private final WebsiteConfig websiteConfig;
    private final LoginUser loginUser;
    private final boolean showTip;
    private final Handler handler;

    /**
     * @param websiteConfig 登录的站点
     * @param loginUser 保存的账号
     * @param showTip 登录失败时是否通过 handler 提示失败原因
     * @param handler 主线程 Handler，用于提示
     */
    public LoginModel(Context context, WebsiteConfig websiteConfig, LoginUser loginUser, boolean showTip, Handler handler) {
        this.context = context;
        this.websiteConfig = websiteConfig;
        this.loginUser = loginUser;
        this.showTip = showTip;
        this.handler = handler;
    }

    /**
     * 登录；成功时 Results.getObject() 为新的 LoginedUser
     */
    public Results login() {
        Results results;
        // Without a site address or an account, nothing is sent, and this failure Results takes
        // the same failure path below.
        if (websiteConfig == null || websiteConfig.getEtohUrl() == null || loginUser == null) {
            results = new Results(false, "登录信息不完整，请重新登录");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("username", loginUser.getUsername());
            params.put("password", loginUser.getPassword());
            // The first argument is null, where LearningShareService passes the user's ticket,
            // because no ticket exists before login. The callback's return value becomes
            // results.getObject().
            results = BaseHttpTask.post(null, websiteConfig.getEtohUrl() + LOGIN_PATH, params, new AsyncTaskDataCallback() {
                @Override
                public Object dataCallback(JSONObject data) throws JSONException {
                    if (data == null) {
                        throw new JSONException("登录返回没有用户数据");
                    }
                    // userType 是服务端的类型码（1 教师、2 学生、3 家长），不是枚举序号，单独转换
                    Object userType = data.remove("userType");
                    // The remaining fields are mapped onto LoginedUser; userType was taken out
                    // above, so only the explicit conversion below sets it.
                    LoginedUser user = data.toJavaObject(LoginedUser.class);
                    if (userType instanceof Number) {
                        // A numeric code goes through UserType.get, so 3 gives PARENT and an
                        // unknown code such as 9 leaves the type null.
                        user.setUserType(UserType.get(((Number) userType).intValue()));
                    } else if (userType != null) {
                        // Any other non-null value is matched by constant name, for example
                        // "TEACHER".
                        user.setUserType(UserType.valueOf(userType.toString()));
                    }
                    // Binding the site lets later requests build URLs from the user's own
                    // WebsiteConfig, as LearningShareService does.
                    user.setWebsiteConfig(websiteConfig);
                    return user;
                }
            });
        }
        // A successful request is not enough on its own: the object must also be a LoginedUser
        // before it becomes the current user.
        if (results.isSuccess() && results.getObject() instanceof LoginedUser) {
            AppApplication.setLoginedUser((LoginedUser) results.getObject());
        } else {
            // Forces the returned Results to report failure even when the request succeeded but
            // produced no LoginedUser.
            results.setSuccess(false);
            LogUtils.error(TAG, "登录失败：" + results.getMessage());
            if (showTip && handler != null) {
                // A null message falls back to a generic failure text, so the toast is never
                // empty.
                final String message = results.getMessage() == null ? "登录失败" : results.getMessage();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        return results;
    }
}
