/*
 * Records the application instance, clears the cached user, initializes the database manager and
 * registers a receiver for the "msg.client.service.broadcast" action when the process starts. The
 * logged-in user is kept in a static field and stored as JSON under the preference key
 * "logined.user". getLoginedUser loads it lazily on first use, and setLoginedUser replaces both
 * the cached and the stored copy. Both methods are synchronized on the class, so a load and a save
 * cannot interleave.
 */
package com.selmelia.weike.android;

import android.app.Application;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSON;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.model.ActivityManager;
import com.selmelia.weike.android.service.MsgClientReceiver;

/**
 * 应用入口：打开数据库，注册消息客户端，保存当前登录用户
 */
public class AppApplication extends Application {
    private static final String LOGINED_USER = "logined.user";

    private static AppApplication application;

    private static LoginedUser loginedUser;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // Clearing the cache makes the next getLoginedUser reread the stored JSON instead of
        // keeping a user from an earlier Application in the same process.
        loginedUser = null;
        DBManager.init(this);
        ActivityManager.register(this);
        registerReceiver(new MsgClientReceiver(), new IntentFilter("msg.client.service.broadcast"));
    }

    public static AppApplication getApplication() {
        return application;
    }

    /**
     * 当前登录用户，未登录时为空用户（没有站点配置）
     */
    public static synchronized LoginedUser getLoginedUser() {
        if (loginedUser == null) {
            String json = PreferenceModel.instance(application).getString(LOGINED_USER, null);
            // When nothing is stored, an empty user is cached, and later calls return that same
            // object until setLoginedUser runs.
            loginedUser = json == null ? new LoginedUser() : JSON.parseObject(json, LoginedUser.class);
        }
        return loginedUser;
    }

    public static synchronized void setLoginedUser(LoginedUser user) {
        loginedUser = user;
        PreferenceModel.instance(application).saveSystemProperties(LOGINED_USER, JSON.toJSONString(user), Types.STRING);
    }
}
