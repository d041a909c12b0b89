/*
 * Drives BindOrChangePhoneVerifyActivity against the app server. Opening the screen as a logged-in
 * user, with PARAM_PHONE and an empty Account, requests an SMS code, which the server keeps in
 * outbox keyed by phone number. Typing that code and clicking rightBtn2 updates the account. u1
 * already has a phone and exercises the change flow, while u2 has none and exercises the bind
 * flow. Failures are injected by putting a JSON reply into server.files under an endpoint path,
 * and clearing the map restores normal replies.
 */
package com.selmelia.weike.android.activity;

import static com.selmelia.weike.android.TestStubs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.TestStubs;
import com.selmelia.weike.android.entity.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.AppServer;

/** BindOrChangePhoneVerifyActivity against the server stand-in: code from its SMS outbox, account update. */
@RunWith(RobolectricTestRunner.class)
public class BindOrChangePhoneVerifyActivityTest {
    /**
     * The tip shows this number masked, so 13812345678 appears as 138****5678.
     */
    private static final String NEW_PHONE = "13812345678";
    private AppServer server;
    private BindOrChangePhoneVerifyActivity activity;
    private TextView resend;

    @Before
    public void setUp() throws Exception {
        server = TestStubs.startServer();
        server.addUser("u1", "张老师", "zhang", "pw", "13800000000", "zhang@example.com");
        server.addUser("u2", "李老师", "li", "pw", null, "li@example.com");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open(String userId) {
        // Logs in before the activity is built, since the screen works on the logged-in user's
        // account.
        TestStubs.login(server, userId);
        Intent intent = new Intent().putExtra(BindOrChangePhoneVerifyActivity.PARAM_PHONE, NEW_PHONE)
                .putExtra(BindOrChangePhoneVerifyActivity.ACCOUNTSTR, new Account());
        // setup() runs create, start and resume. The code request and countdown begin during this
        // call.
        activity = Robolectric.buildActivity(BindOrChangePhoneVerifyActivity.class, intent).setup().get();
        resend = (TextView) activity.findViewById(R.id.resendText);
    }

    /**
     * An empty code is rejected locally with a prompt toast. Otherwise the click sends the
     * verification and the account update.
     */
    private void finish(String code) {
        ((EditText) activity.findViewById(R.id.authCodeEdit)).setText(code);
        activity.findViewById(R.id.rightBtn2).performClick();
    }

    /**
     * Advances the main looper's clock, so countdown ticks due within that span run without any
     * real waiting.
     */
    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void changeWithCodeFromOutbox() throws Exception {
        open("u1");
        assertEquals("验证码已发送至手机 138****5678，请输入短信中的验证码",
                ((TextView) activity.findViewById(R.id.top_tip)).getText().toString());
        // The first reading is 60 or 59, depending on whether a tick already ran before the wait
        // ended.
        waitFor(() -> resend.getText().toString().endsWith("秒后重新发送"));
        int seconds = Integer.parseInt(resend.getText().toString().replace("秒后重新发送", ""));
        assertTrue(seconds == 60 || seconds == 59);
        assertFalse(resend.isClickable());
        // One more second lowers the count by one. Sixty further seconds end the countdown,
        // whichever value was read, and make resend clickable again.
        idleFor(1);
        assertEquals((seconds - 1) + "秒后重新发送", resend.getText().toString());
        idleFor(59);
        assertEquals("重新发送", resend.getText().toString());
        assertTrue(resend.isClickable());

        finish(server.outbox.get(NEW_PHONE));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        // Checks only the CLEAR_TOP bit, so other flags on the intent do not matter.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("更换手机号码成功", ShadowToast.getTextOfLatestToast());
        assertEquals(NEW_PHONE, server.users.get("u1").getString("phone"));
        assertEquals(NEW_PHONE, AppApplication.getLoginedUser().getPhone());
    }

    @Test
    public void bindRejectsMissingAndWrongCode() throws Exception {
        open("u2");
        // Waits for the code to arrive before testing the empty input, so the code is available
        // afterwards.
        waitFor(() -> server.outbox.containsKey(NEW_PHONE));
        finish("");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        String code = server.outbox.get(NEW_PHONE);
        // Picks a code guaranteed to differ from the real one: 654321 if the real code is 123456,
        // and 123456 otherwise.
        finish(code.equals("123456") ? "654321" : "123456");
        // The dialog closing marks that the rejected reply was handled. Nothing is updated and no
        // activity starts.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(server.users.get("u2").get("phone"));
        assertNull(AppApplication.getLoginedUser().getPhone());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The real code is still accepted after a wrong attempt.
        finish(code);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("绑定手机号码成功", ShadowToast.getTextOfLatestToast());
        assertEquals(NEW_PHONE, server.users.get("u2").getString("phone"));
    }

    @Test
    public void failedSendAndFailedUpdateStay() throws Exception {
        // A failed send ends the countdown at once, shows the server's message and leaves resend
        // clickable.
        server.files.put("/message/sendAuthCode2Mobile.json", fail("发送过于频繁"));
        open("u1");
        waitFor(() -> "重新发送".equals(resend.getText().toString()));
        assertEquals("发送过于频繁", ShadowToast.getTextOfLatestToast());
        assertTrue(resend.isClickable());

        server.files.clear();
        resend.performClick();
        // Clicking resend disables it immediately, before the new countdown text appears.
        assertFalse(resend.isClickable());
        waitFor(() -> resend.getText().toString().endsWith("秒后重新发送"));

        // A failed account update keeps the screen open and leaves the logged-in user's old phone
        // in place.
        server.files.put("/user/updateAccountV3.json", fail("手机号已被使用"));
        finish(server.outbox.get(NEW_PHONE));
        waitFor(() -> "手机号已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("13800000000", AppApplication.getLoginedUser().getPhone());
    }

    /**
     * The message is inserted unescaped, so it must not contain quotes or backslashes.
     */
    private static byte[] fail(String message) throws Exception {
        return ("{\"success\":false,\"code\":1,\"message\":\"" + message + "\"}").getBytes("UTF-8");
    }
}
