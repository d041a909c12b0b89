/*
 * Robolectric tests for the screen listing the groups a user has added. Setup registers and logs
 * in u1 and points the chat server preference at a closed port so portrait requests fail at once.
 * It also stores one local group, g0 "旧群". The tests expect the screen to compare the version
 * stored in NoticeDB under "group.added.version" with the server's version for u1. When the two
 * differ, the screen replaces the stored list with the server's and saves the new version; when
 * they match, it keeps the stored list. The second test then covers portrait-update broadcasts,
 * search filtering, long-press removal and opening a chat. Teardown stops the server and deletes
 * the g1 portrait file.
 */
package com.selmelia.weike.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.TestStubs;
import com.selmelia.weike.android.activity.chat.ChatActivity;
import com.selmelia.weike.android.activity.socketservice.SocketServiceActivity;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.chat.MsgGroupAdded;

import net.zdsoft.weixinserver.enums.ToType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.AppServer;

/** The added-groups screen against the server stand-in (portrait requests and forwarding: ChatServerTest). */
@RunWith(RobolectricTestRunner.class)
public class GroupAddedActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * NoticeDB scoped to u1; the tests use it to set the locally stored list version and to read
     * back the version the screen saved.
     */
    private final NoticeDB notice = new NoticeDB(app, "u1");
    private AppServer server;

    @Before
    public void start() throws Exception {
        server = TestStubs.startServer();
        server.addUser("u1", "张老师", "zhang", "1", "1", "z@x");
        TestStubs.login(server, "u1");
        // no chat server: the screen's portrait requests fail at once
        PreferenceModel.instance(app).saveSystemProperties(SocketServiceActivity.CHAT_SERVER, "127.0.0.1:1", Types.STRING);
        // g0 exists only locally, so it must vanish whenever the screen takes the server's list.
        DBManager.getMsgGroupAddedDaoAdapter().addOrModify(new MsgGroupAdded("u1", "g0", "旧群", "", 1));
    }

    @After
    public void stop() {
        server.stop();
        // Deletes the g1 portrait written in the second test so later runs start without it.
        new File(Constants.GROUP_PORTRAIT_PATH + "g1").delete();
    }

    private static String text(GroupAddedActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void serverVersionWithNoGroupEmptiesTheListToTheNoDataImage() throws Exception {
        // Version 3 with no group list for u1: the server's list is empty.
        server.addedGroupVersions.put("u1", 3L);
        GroupAddedActivity a = Robolectric.buildActivity(GroupAddedActivity.class).setup().get();
        // The list request is asynchronous; the no-data view appears only after the reply replaces
        // the stored list.
        TestStubs.waitFor(() -> a.findViewById(R.id.no_data_show).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.group_added_list).getVisibility());
        assertEquals("暂无群聊", text(a, R.id.noticeContent));
        ImageView image = a.findViewById(R.id.noticeImage);
        // The image is checked through the resource id its background drawable was created from.
        assertEquals(R.drawable.not_available_group_chat, shadowOf(image.getBackground()).getCreatedFromResId());
        assertTrue(DBManager.getMsgGroupAddedDaoAdapter().getMsgGroupAddedList("u1").isEmpty());
        // The new version is saved even though the list it brought is empty.
        assertEquals(3L, notice.getLongValue("group.added.version"));
    }

    @Test
    public void showsStoredThenServersGroupsSearchesRemovesAndOpensChat() throws Exception {
        server.groups.put("g1", JSON.parseObject("{groupId:'g1',groupName:'一班群',icon:'http://x/1.png'}"));
        server.groups.put("g2", JSON.parseObject("{groupId:'g2',groupName:'二班群',icon:'http://x/2.png'}"));
        // The server lists g1 then g2 for u1, at version 7.
        server.addedGroups.put("u1", new ArrayList<>(Arrays.asList("g1", "g2")));
        server.addedGroupVersions.put("u1", 7L);
        // same version as the server's: the stored list stays
        notice.setLongValue("group.added.version", 7);
        // The stored version equals the server's, so the screen shows the stored g0 with a count
        // of one, with no waiting.
        GroupAddedActivity stored = Robolectric.buildActivity(GroupAddedActivity.class).setup().get();
        assertEquals("旧群", text(stored, R.id.nameTitle));
        assertEquals("1个群聊", text(stored, R.id.tv_group_number));

        // 6 is below the server's 7, which forces the screen to fetch and store the server's list.
        notice.setLongValue("group.added.version", 6);
        GroupAddedActivity a = Robolectric.buildActivity(GroupAddedActivity.class).setup().get();
        ListView list = a.findViewById(R.id.group_added_list);
        TestStubs.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("2个群聊", text(a, R.id.tv_group_number));
        assertEquals(7L, notice.getLongValue("group.added.version"));
        // The server sent g1, g2, but both the rows and the stored order come out reversed, with
        // g2 first.
        assertEquals("二班群", ((TextView) list.getChildAt(0).findViewById(R.id.nameTitle)).getText().toString());
        assertEquals(Arrays.asList("g2", "g1"), ids());
        // Group details from the server, including the icon url, are also written to the group
        // table.
        assertEquals("http://x/1.png", DBManager.getMsgGroupDaoAdapter().getGroup("g1").getAvatarUrl());

        // the portrait update of row 1 redraws that row only, with its combined portrait
        File portrait = new File(Constants.GROUP_PORTRAIT_PATH + "g1");
        // Writes a 200x200 PNG at g1's portrait path. After the reversal above, g1 sits at row 1.
        portrait.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(portrait)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView icon0 = list.getChildAt(0).findViewById(R.id.logoIcon);
        ImageView icon1 = list.getChildAt(1).findViewById(R.id.logoIcon);
        // Both icons are cleared so only a redraw can give either one a drawable again.
        icon0.setImageDrawable(null);
        icon1.setImageDrawable(null);
        // The broadcast names row 1 only. After idling, row 0 must still be empty while row 1
        // loads through Glide.
        app.sendBroadcast(new Intent("action.group.portrait.update").putExtra("position", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(icon0.getDrawable());
        TestStubs.waitFor(() -> icon1.getDrawable() instanceof GlideDrawable);

        TextView search = a.findViewById(R.id.keySearch);
        search.setText("一班");
        // Filtering is synchronous: the count drops to one right after the text changes.
        assertEquals(1, list.getAdapter().getCount());
        // while only 一班群 shows, its portrait update (row 1 of all) redraws the row it shows in
        shadowOf(Looper.getMainLooper()).idle();
        ImageView shown = list.getChildAt(0).findViewById(R.id.logoIcon);
        TestStubs.waitFor(() -> shown.getDrawable() instanceof GlideDrawable);
        shown.setImageDrawable(null);
        // Position 1 still means 一班群's place in the full list, even though the row now shows at
        // index 0 of the filtered list.
        app.sendBroadcast(new Intent("action.group.portrait.update").putExtra("position", 1));
        TestStubs.waitFor(() -> shown.getDrawable() instanceof GlideDrawable);
        search.setText("三班");
        // With no match the list becomes INVISIBLE, not GONE as in the empty-server case, and the
        // no-data view shows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_data_show).getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
        a.findViewById(R.id.clearSearch).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());

        // long press on the found 二班群, "从通讯录移出": no chat opens; gone here and on the server
        search.setText("二班");
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        // Builds a long press by hand: the down event, then one second of looper time so the
        // long-press timeout fires, then the up event with the same down time.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The long press must not also count as a click that opens the chat.
        assertNull(shadowOf(a).getNextStartedActivity());
        // Item 0 of the long-press menu is "从通讯录移出".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        TestStubs.waitFor(() -> "移出成功".equals(ShadowToast.getTextOfLatestToast()));
        // The removal reaches the server's list and the local table alike.
        assertEquals(Arrays.asList("g1"), server.addedGroups.get("u1"));
        assertEquals(Arrays.asList("g1"), ids());
        // Clearing the search shows the whole remaining list, and the count label follows.
        a.findViewById(R.id.clearSearch).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1个群聊", text(a, R.id.tv_group_number));
        search.setText("班");
        assertEquals(1, list.getAdapter().getCount());

        // getView builds a fresh row for position 0; clicking it opens a group chat with the
        // group's id and name.
        list.getAdapter().getView(0, null, list).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ToType.GROUP.getValue(), chat.getIntExtra("toType", -1));
        assertEquals("g1", chat.getStringExtra("toId"));
        assertEquals("一班群", chat.getStringExtra("group.name"));
    }

    /**
     * Group ids in the order the local table returns them for u1, used to check the stored order.
     */
    private static List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (MsgGroupAdded added : DBManager.getMsgGroupAddedDaoAdapter().getMsgGroupAddedList("u1")) {
            ids.add(added.getGroupId());
        }
        return ids;
    }
}
