/*
 * Robolectric tests for the vote composer. open builds the screen with a groupId, comma-separated
 * for several groups, and a group name. fill types a subject and options, taps add_option for each
 * option past the second, then taps send. A valid vote finishes the screen and starts
 * NoticeService2. The tests run that intent themselves and inspect the shares the test server
 * recorded for each group. Other tests cover the intro dialog, the length and row limits, and the
 * toast for each kind of rejected send.
 */
package com.selmelia.weike.android.activity.clazzcircle;

import static com.selmelia.weike.android.TestStubs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.TestStubs;
import com.selmelia.weike.android.service.clazzcircle.NoticeService2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.AppServer;

/** Writing a vote in ClassCircleVoteActivity and sending it through NoticeService2 to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassCircleVoteActivityTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestStubs.startServer();
        server.addUser("u1", "张老师", "zhang", "pw", "13800000000", "zhang@example.com");
        TestStubs.login(server, "u1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ClassCircleVoteActivity open(String groupId) {
        Intent intent = new Intent().putExtra("groupId", groupId).putExtra("groupName", "一班");
        return Robolectric.buildActivity(ClassCircleVoteActivity.class, intent).setup().get();
    }

    /**
     * Reads the option field of the i-th visible list child, so the row must already be laid out.
     */
    private static EditText row(ClassCircleVoteActivity a, int i) {
        return (EditText) ((ListView) a.findViewById(R.id.select_item)).getChildAt(i).findViewById(R.id.optionItem);
    }

    private static ClassCircleVoteActivity fill(ClassCircleVoteActivity a, String subject, String... options) {
        ((EditText) a.findViewById(R.id.content)).append(subject);
        for (int i = 0; i < options.length; i++) {
            // The screen opens with two option rows, so only options from index 2 need a new row.
            // Idling lets the list lay that row out before row() reads it.
            if (i > 1) {
                a.findViewById(R.id.add_option).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            row(a, i).append(options[i]);
        }
        a.findViewById(R.id.rightBtn).performClick();
        return a;
    }

    @Test
    public void voteReachesEachGroupWithNumberedOptions() throws Exception {
        // The empty middle option is expected to be dropped, leaving two options numbered 1 and 2.
        ClassCircleVoteActivity a = fill(open("g1,g2"), "春游去哪里", "公园", "", "博物馆");
        waitFor(() -> a.isFinishing());
        Intent sent = shadowOf(a.getApplication()).getNextStartedService();
        // The started service does not run by itself here; handleIntent runs it on this thread, so
        // the shares exist when it returns.
        Robolectric.buildIntentService(NoticeService2.class, sent).create().handleIntent();

        Map<String, String> g1 = server.shares.get("g1").get(0), g2 = server.shares.get("g2").get(0);
        for (Map<String, String> share : new Map[] { g1, g2 }) {
            assertEquals("春游去哪里", share.get("words"));
            // A vote has shareType "2"; the notice tests expect "1" for notices and "3" for
            // document shares.
            assertEquals("2", share.get("shareType"));
            assertEquals("u1", share.get("userId"));
            assertEquals("[\"公园\",\"博物馆\"]", share.get("vote"));
            JSONArray options = JSON.parseArray(share.get("voteOptions"));
            assertEquals(2, options.size());
            assertEquals("1", options.getJSONObject(0).getString("optionSeq"));
            assertEquals("公园", options.getJSONObject(0).getString("content"));
            assertEquals("2", options.getJSONObject(1).getString("optionSeq"));
            assertEquals("博物馆", options.getJSONObject(1).getString("content"));
        }
        // Each group gets its own share id, and only one share.
        assertFalse(g1.get("id").equals(g2.get("id")));
        assertEquals(1, server.shares.get("g1").size());
    }

    @Test
    public void introDialogShowsUntilKnownIsTapped() {
        open("g1");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancelling does not stop the dialog from showing at the next open.
        dialog.cancel();
        open("g1");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("知道了", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Only the "知道了" button stops it. ShadowDialog.reset clears the latest dialog, so null
        // after the third open proves no dialog was shown.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        ShadowDialog.reset();
        open("g1");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rowsLimitsAndHints() {
        ClassCircleVoteActivity a = open("g1");
        ListView list = (ListView) a.findViewById(R.id.select_item);
        View add = a.findViewById(R.id.add_option);
        EditText subject = (EditText) a.findViewById(R.id.content);
        // Thirty characters from the three runs of ten plus three extra; the field keeps only the
        // first 30.
        subject.append("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多出来");
        assertEquals(30, subject.getText().length());
        assertEquals(2, list.getChildCount());
        // Sixteen characters go in and the option keeps 15, the number its hint states.
        row(a, 0).append("一二三四五六七八九十一二三四五六");
        assertEquals("一二三四五六七八九十一二三四五", row(a, 0).getText().toString());
        // Eight clicks take the list from 2 rows to 10. The add button stays visible before each
        // click and is gone at 10.
        for (int i = 3; i <= 10; i++) {
            assertEquals(View.VISIBLE, add.getVisibility());
            add.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(10, list.getChildCount());
        assertEquals(View.GONE, add.getVisibility());
        for (int i = 0; i < 10; i++) {
            assertEquals("选项" + (i + 1) + "(最多15字)", row(a, i).getHint().toString());
            // Only rows beyond the first two can be deleted.
            assertEquals(i > 1 ? View.VISIBLE : View.GONE, list.getChildAt(i).findViewById(R.id.img_delete).getVisibility());
        }
        row(a, 2).append("C");
        row(a, 3).append("D");
        // Deleting row 2, which holds "C", shifts "D" up into row 2 and brings the add button back
        // at nine rows.
        list.getChildAt(2).findViewById(R.id.img_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, list.getChildCount());
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals("D", row(a, 2).getText().toString());
        add.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The appended tenth row starts empty; it does not carry text over from the deleted row.
        assertEquals("", row(a, 9).getText().toString());
    }

    @Test
    public void eachFailureShowsItsMessageAndEnablesSendAgain() throws Exception {
        assertFails(fill(open("g1"), ""), "请填写投票主题");
        // An option of a single space counts as empty, leaving only one option.
        assertFails(fill(open("g1"), "主题", "A", " "), "投票选项至少有2个");
        // A null groupId means the user has joined no class.
        assertFails(fill(open(null), "主题", "A", "B"), "请先加入班级");
        server.forbiddenWords.add("坏词");
        assertFails(fill(open("g1"), "有坏词的主题", "A", "B"), "文字中含有敏感词，不能发送");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info makes the screen report that there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFails(fill(open("g1"), "主题", "A", "B"), "请先连接Wifi或蜂窝网络");
        assertTrue(server.shares.isEmpty());
    }

    private void assertFails(ClassCircleVoteActivity a, String message) throws Exception {
        // The toast and the re-enabled button may come after an asynchronous check, so both are
        // awaited together.
        waitFor(() -> a.findViewById(R.id.rightBtn).isEnabled() && message.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        // A failed send must not start NoticeService2.
        assertNull(shadowOf(a.getApplication()).getNextStartedService());
    }
}
