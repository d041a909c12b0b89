/*
 * Robolectric tests for the password-recovery screen. Each test starts a test server holding one
 * account and builds the activity with the server's url as the "website" extra. It then types into
 * the account field and clicks the button through submit. A registered mobile or email makes the
 * screen finish and start the matching reset screen. Empty or malformed input only shows a toast.
 * An unknown account, or a server reply with success false, shows a toast and re-enables the
 * button. The request runs asynchronously, so waitFor waits for the finish or the re-enabled
 * button before asserting.
 */
package com.selmelia.weike.android.activity;

import static com.selmelia.weike.android.TestStubs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.selmelia.weike.android.R;
import com.selmelia.weike.android.TestStubs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** FindPwdActivity before login, against the server stand-in holding one account. */
@RunWith(RobolectricTestRunner.class)
public class FindPwdActivityTest {
    private AppServer server;
    private FindPwdActivity activity;
    private Button button;

    @Before
    public void setUp() throws Exception {
        server = TestStubs.startServer();
        server.addUser("u1", "张老师", "zhang", "pw", "13812345678", "zhang@example.com");
        // The screen reaches the server only through this "website" extra, and the next screen is
        // expected to receive the same url.
        activity = Robolectric.buildActivity(FindPwdActivity.class, new Intent().putExtra("website", server.url())).setup().get();
        button = (Button) activity.findViewById(R.id.quHuiMMBtn);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * There is no looper idle after the click, so assertions made straight after submit see the
     * state the click itself left.
     */
    private void submit(String text) {
        ((EditText) activity.findViewById(R.id.accountEditText)).setText(text);
        button.performClick();
    }

    @Test
    public void existingMobileOpensPhoneResetAndCloses() throws Exception {
        submit("13812345678");
        // The button is disabled as soon as the click sends the request, before any reply arrives.
        assertFalse(button.isEnabled());
        waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FindPwdPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13812345678", next.getStringExtra("phoneNum"));
        assertEquals(server.url(), next.getStringExtra("website"));
        // The outbox is keyed by mobile number, so this proves a code was sent to the typed phone.
        assertTrue(server.outbox.containsKey("13812345678"));
    }

    @Test
    public void existingEmailOpensEmailReset() throws Exception {
        submit("zhang@example.com");
        waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FindPwdEmailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("zhang@example.com", next.getStringExtra("EmailNum"));
    }

    @Test
    public void badInputSendsNothing() {
        submit("");
        assertEquals("请输入邮箱或手机号码", ShadowToast.getTextOfLatestToast());
        // Three inputs the screen must reject: ten digits, eleven digits starting with 12, and an
        // email with no domain suffix. Each is passed as the assertion message so a failure names
        // its input.
        for (String text : new String[] {"1381234567", "12812345678", "zhang@example"}) {
            submit(text);
            assertEquals(text, "请输入正确的邮箱或手机号码", ShadowToast.getTextOfLatestToast());
            assertTrue(button.isEnabled());
        }
        // None of the rejected inputs may reach the server.
        assertTrue(server.outbox.isEmpty());
    }

    @Test
    public void unknownAccountAndServerFailureStay() throws Exception {
        // This number is well formed but not registered, so the server is asked and the screen
        // reports that the account is unknown.
        submit("13900000000");
        waitFor(() -> button.isEnabled());
        assertEquals("您尚未注册示例！", ShadowToast.getTextOfLatestToast());

        // Replacing the body served at this path makes the email code request answer success
        // false, and the screen must show the message from that reply.
        server.files.put("/message/sendAuthCode2Email.htm",
                "{\"success\":false,\"code\":1,\"message\":\"服务繁忙\"}".getBytes("UTF-8"));
        submit("zhang@example.com");
        waitFor(() -> button.isEnabled());
        assertEquals("服务繁忙", ShadowToast.getTextOfLatestToast());
        // On failure the screen neither closes nor starts a reset screen.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
