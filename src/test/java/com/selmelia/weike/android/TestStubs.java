package com.selmelia.weike.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.activity.socketservice.SocketServiceActivity;
import com.selmelia.weike.android.asynctask.CloudUploadTask;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.WebsiteConfig;
import com.selmelia.weike.android.enums.UserType;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;

import server.AppServer;
import server.ChatServer;

/**
 * Test helpers: the server stand-in, a login as the app's login leaves it, and waiting for work that
 * posts back to the main looper.
 */
public final class TestStubs {

    /** Starts the server stand-in and points the app's cloud storage setting at it. */
    public static AppServer startServer() throws IOException {
        AppServer server = new AppServer();
        PreferenceModel.instance(RuntimeEnvironment.getApplication()).saveSystemProperties(CloudUploadTask.CLOUD_URL, server.url(),
                Types.STRING);
        return server;
    }

    /** Starts the chat server stand-in on the server's groups and users and points chat.server at it. */
    public static ChatServer startChatServer(AppServer server) throws IOException {
        ChatServer chat = new ChatServer(server);
        PreferenceModel.instance(RuntimeEnvironment.getApplication()).saveSystemProperties(SocketServiceActivity.CHAT_SERVER,
                chat.address(), Types.STRING);
        return chat;
    }

    /** Makes the server's user the logged-in user, with the server as its site. */
    public static LoginedUser login(AppServer server, String userId) {
        JSONObject account = server.users.get(userId);
        LoginedUser user = new LoginedUser();
        user.setUserId(userId);
        user.setTicket(account.getString("ticket"));
        user.setSequence(account.getString("username"));
        user.setNickName(account.getString("name"));
        user.setHeadIcon(account.getString("headIcon"));
        user.setPhone(account.getString("phone"));
        user.setUserType(UserType.TEACHER);
        WebsiteConfig config = new WebsiteConfig();
        config.setEtohUrl(server.url());
        user.setWebsiteConfig(config);
        AppApplication.setLoginedUser(user);
        return user;
    }

    /** Runs the main looper until the condition holds, for at most 60 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 60 s");
            }
            Thread.sleep(20);
        }
    }
}
