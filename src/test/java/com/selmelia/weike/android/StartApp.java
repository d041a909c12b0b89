package com.selmelia.weike.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.AppServer;
import server.ChatServer;

/**
 * Start command of the README (mvn -q test -Dtest=StartApp): starts the server stand-in with one
 * user and the chat server stand-in, then the splash screen Main under Robolectric with its
 * permissions granted, and prints the screen it went to.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppServer server = TestStubs.startServer();
        server.addUser("u1", "张老师", "zhang", "123456", "13800000000", "zhang@example.com");
        ChatServer chat = TestStubs.startChatServer(server);
        System.out.println("Server stand-in at " + server.url() + ", chat server stand-in at " + chat.address());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Main main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        System.out.println("Main started");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("Main went to: " + (next == null ? "nowhere" : next.getComponent().getClassName()));
        chat.stop();
        server.stop();
    }
}
