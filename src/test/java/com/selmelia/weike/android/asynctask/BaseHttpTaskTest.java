/*
 * Exercises BaseHttpTask through BindSubscriptionActivity's OK button against a local AppServer
 * that holds user u1 and public account p1. A successful bind finishes the activity, opens
 * MainActivity and records the binding on the server. Failures from an unknown account, a non-JSON
 * reply and a stopped server each end with okBtn enabled again and a matching toast.
 */
package com.selmelia.weike.android.asynctask;

import static com.selmelia.weike.android.TestStubs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.TestStubs;
import com.selmelia.weike.android.activity.BindSubscriptionActivity;
import com.selmelia.weike.android.tabfragment.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * BaseHttpTask against the server stand-in, through BindSubscriptionActivity's bind call.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseHttpTaskTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestStubs.startServer();
        server.addUser("u1", "张老师", "zhang", "pw", "13800000000", "zhang@example.com");
        server.addPublicAccount("p1", "学校公众号", "");
        TestStubs.login(server, "u1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the bind screen for the given account id and presses OK, which sends the request.
     */
    private BindSubscriptionActivity bind(String publicId) {
        Intent intent = new Intent().putExtra("publicId", publicId).putExtra("name", "学校公众号");
        BindSubscriptionActivity activity = Robolectric.buildActivity(BindSubscriptionActivity.class, intent).setup().get();
        activity.findViewById(R.id.okBtn).performClick();
        return activity;
    }

    @Test
    public void successReplyReachesSuccessCallback() throws Exception {
        BindSubscriptionActivity activity = bind("p1");
        // The request completes asynchronously, so the test waits for the activity to finish.
        waitFor(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("p1", server.bindings.get("u1").get(0));
    }

    @Test
    public void failuresReachFailCallbackWithMessage() throws Exception {
        assertFailsWith(bind("nope"), "公众号不存在");

        // Overrides the bind endpoint's reply with HTML, so parsing it fails.
        server.files.put("/public/2/bindPublic.json", "<html>busy</html>".getBytes("UTF-8"));
        assertFailsWith(bind("p1"), "服务器返回数据有误");

        server.stop();
        // With the server stopped, the connection itself fails.
        assertFailsWith(bind("p1"), "网络连接失败，请稍后重试");
    }

    private void assertFailsWith(BindSubscriptionActivity activity, String message) throws Exception {
        Button okBtn = (Button) activity.findViewById(R.id.okBtn);
        // Waiting until okBtn is enabled marks the end of the request; the toast is read only
        // after that.
        waitFor(() -> okBtn.isEnabled());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.cancelBtn).isEnabled());
    }
}
