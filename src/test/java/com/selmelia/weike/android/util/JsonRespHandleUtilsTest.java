/*
 * Exercises the JSON response handlers of JsonRespHandleUtils under Robolectric and checks what
 * they leave in the "weike.db" SQLite database, in shared preferences, in started services and in
 * sent broadcasts. Each test hands a handler fastjson's lenient JSON (unquoted keys, single
 * quotes) and then reads the results back through the query helper. The noticeDB field is tied to
 * user "u1" and is passed to every handler call that takes one. The group-detail test first starts
 * a stub AppServer with two users and logs in to it, because some stored values come from that
 * server rather than from the response.
 */
package com.selmelia.weike.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.selmelia.weike.android.TestStubs;
import com.selmelia.weike.android.db.NoticeDB;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.subscription.Subscription;
import com.selmelia.weike.android.service.GroupPortraitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class JsonRespHandleUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bound to user "u1". The friend test checks its stored long value, and the subscription tests
     * read the matching "notice_u1" preferences.
     */
    private final NoticeDB noticeDB = new NoticeDB(app, "u1");

    /** First column of each row, joined by commas. */
    private String query(String sql, String... args) {
        // Reads the same database file that the assertions expect the handlers to fill. A query
        // with no matching rows yields "", which the tests use to show that nothing was stored.
        SQLiteDatabase db = app.openOrCreateDatabase("weike.db", Context.MODE_PRIVATE, null);
        StringBuilder rows = new StringBuilder();
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            // The comma goes only between rows, so one row gives "x", two rows give "x,y" and no
            // rows give "".
            rows.append(rows.length() == 0 ? "" : ",").append(cursor.getString(0));
        }
        cursor.close();
        return rows.toString();
    }

    @Test
    public void friendVersionWritesRemarksAndReportsChanges() {
        // A successful response with isRemarkUpdate writes each remark to the friend table under
        // the given user and returns true. It also stamps a positive time in noticeDB.
        assertTrue(JsonRespHandleUtils.handleFromQueryFriendVersionIIResp(
                "{success:1,isRemarkUpdate:1,remarks:[{friendUserId:'u2',remark:'小王'}]}", "u1", noticeDB));
        assertEquals("小王", query("select remarkName from friend where userId=? and friendUserId=?", "u1", "u2"));
        assertTrue(noticeDB.getLongValue("friend.remark.name.updatetime") > 0);

        // A hash update alone also counts as a change. A successful response with neither flag
        // returns false.
        assertTrue(JsonRespHandleUtils.handleFromQueryFriendVersionIIResp("{success:1,isHashUpdate:1}", "u1", noticeDB));
        assertFalse(JsonRespHandleUtils.handleFromQueryFriendVersionIIResp("{success:1}", "u1", noticeDB));
        // With success 0 the result is false even though remarks are present. The final check
        // confirms this call wrote no row for u3.
        assertFalse(JsonRespHandleUtils.handleFromQueryFriendVersionIIResp(
                "{success:0,isRemarkUpdate:1,remarks:[{friendUserId:'u3',remark:'x'}]}", "u1", noticeDB));
        // Text that is not JSON returns false instead of throwing.
        assertFalse(JsonRespHandleUtils.handleFromQueryFriendVersionIIResp("not json", "u1", noticeDB));
        assertEquals("", query("select remarkName from friend where friendUserId=?", "u3"));
    }

    @Test
    public void groupDetailStoresGroupMembersAndRebuildsPortrait() throws Exception {
        // The member name and head icon checked below come from these stub users, not from the
        // response.
        AppServer server = TestStubs.startServer();
        server.addUser("u1", "张老师", "zhang", "pw", null, null);
        server.addUser("u2", "王同学", "wang", "pw", null, null);
        LoginedUser user = TestStubs.login(server, "u1");
        Set<String> userIds = new HashSet<String>();

        // The trailing 3 comes back as the "position" extra of the last started service. The
        // userIds set passed in is filled with the member ids.
        JsonRespHandleUtils.handleGroupDetailVersionIIResp(app, "{success:1,groupName:'一班群',createId:'u1',icon:'http://i/g.png',"
                + "isHashUpdate:1,memberHash:'h1',memberIds:['u1','u2'],allowSendTopic:1,isRemarkUpdate:1,"
                + "memberRemarkName:[{userId:'u2',remarkName:'二号'}],lastUpdateTime:77}", "g1", userIds, user, 3);
        server.stop();

        // "union all" returns the name row and then the memberHash row, so the stored pair reads
        // "一班群,h1".
        assertEquals("一班群,h1", query("select name from msg_group where id=? union all select memberHash from msg_group where id=?", "g1", "g1"));
        assertEquals("u1,u2", query("select userId from msg_group_member where groupId=? order by userId", "g1"));
        assertEquals("二号", query("select remarkName from msg_group_member where userId=?", "u2"));
        // allowSendTopic 1 from the response is stored as isAllowTopic on the member row of u1.
        assertEquals("1", query("select isAllowTopic from msg_group_member where userId=?", "u1"));
        assertEquals("王同学", query("select name from etoh_user where userId=?", "u2"));
        assertEquals(new HashSet<String>(java.util.Arrays.asList("u1", "u2")), userIds);
        Intent last = null;
        // Drains every started service. Each must be GroupPortraitService, and only the last one
        // is kept for the isEnd and position checks.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            assertEquals(GroupPortraitService.class.getName(), started.getComponent().getClassName());
            last = started;
        }
        assertTrue(last.getBooleanExtra("isEnd", false));
        assertEquals(3, last.getIntExtra("position", -1));
        // The portrait URL list is cached under "portrait" plus the group id. Entry 1 holds u2's
        // head icon, matching u2's place in memberIds.
        List<String> urls = (List<String>) CacheUtils.getObjectFromCache("portraitg1");
        assertEquals(server.users.get("u2").getString("headIcon"), urls.get(1));
        int modify = 0;
        // Exactly one name-modify broadcast is expected, matching the single member remark in the
        // response.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            modify += "action.friend.name.modify".equals(broadcast.getAction()) ? 1 : 0;
        }
        assertEquals(1, modify);
        // lastUpdateTime 77 is saved in "appstore_config" under "group.nickname.updatetime" plus
        // the group id.
        assertEquals(77, app.getSharedPreferences("appstore_config", Context.MODE_PRIVATE).getLong("group.nickname.updatetimeg1", 0));

        // With success 0 no group row is written. A null userIds set is accepted here.
        JsonRespHandleUtils.handleGroupDetailVersionIIResp(app, "{success:0,groupName:'x'}", "g2", null, user, 0);
        assertEquals("", query("select name from msg_group where id=?", "g2"));

        // with nobody logged in the members and the update time are still stored
        JsonRespHandleUtils.handleGroupDetailVersionIIResp(app, "{success:1,isHashUpdate:1,memberIds:['u2'],lastUpdateTime:5}", "g3", null, null, 0);
        assertEquals("u2", query("select userId from msg_group_member where groupId=?", "g3"));
        assertEquals(5, app.getSharedPreferences("appstore_config", Context.MODE_PRIVATE).getLong("group.nickname.updatetimeg3", 0));
    }

    @Test
    public void publicAttentedSyncsSystemAlwaysAndFollowedOnlyWithVersion() {
        // The response has no ver, so only the sysLists entry s1 is stored and the followed entry
        // p1 is dropped.
        JsonRespHandleUtils.handlePublicAttentedInfoRespMessage(
                "{sysLists:[{id:'s1',name:'系统'}],lists:[{id:'p1',name:'学校'}]}", "u1", noticeDB);
        assertEquals("s1", query("select id from subscription where userId=?", "u1"));

        // With a ver, the followed list is stored and s1 from the earlier call stays, giving
        // "p1,s1". The ver is saved in the user's "notice_u1" preferences.
        JsonRespHandleUtils.handlePublicAttentedInfoRespMessage("{ver:'v2',lists:[{id:'p1',name:'学校'}]}", "u1", noticeDB);
        assertEquals("p1,s1", query("select id from subscription where userId=? order by id", "u1"));
        assertEquals("v2", app.getSharedPreferences("notice_u1", Context.MODE_PRIVATE).getString("public.attented.version", null));
    }

    @Test
    public void publicMessagesAreStoredWithPreviewByType() {
        // Follows p1 to p3 first so that the message handlers below have subscription rows to
        // update.
        JsonRespHandleUtils.handlePublicAttentedInfoRespMessage("{ver:'v1',lists:[{id:'p1'},{id:'p2'},{id:'p3'}]}", "u1", noticeDB);
        // msgType 4 builds a preview of "[文档]" plus the title. The same text is returned and
        // written to the p1 row.
        Subscription doc = JsonRespHandleUtils.handlePublicOnlineMsgMessage(
                "{id:'m1',publicId:'p1',msgType:4,title:'课表',creationTime:1000}", "u1");
        assertEquals("[文档]课表", doc.getContent());
        assertEquals("[文档]课表", query("select content from subscription where id=?", "p1"));
        // Empty text yields null.
        assertNull(JsonRespHandleUtils.handlePublicOnlineMsgMessage("", "u1"));

        // Each message in the array updates its own account row. Here msgType 3 previews its
        // remark and msgType 8 previews noticeMsg.msgTitle, and the method returns JSON array text
        // with both entries.
        String result = JsonRespHandleUtils.handlePublicMsgDetailsMessage("[{id:'m2',publicId:'p2',msgType:3,remark:'放假通知',"
                + "creationTime:2000},{id:'m3',publicId:'p3',msgType:8,noticeMsg:{msgTitle:'家长会'},creationTime:3000}]", "u1");
        JSONArray array = JSON.parseArray(result);
        assertEquals(2, array.size());
        assertEquals("放假通知", query("select content from subscription where id=?", "p2"));
        assertEquals("家长会", query("select content from subscription where id=?", "p3"));
        // Unparsable text yields "".
        assertEquals("", JsonRespHandleUtils.handlePublicMsgDetailsMessage("oops", "u1"));

        // A Subscription carrying only an id and a user id gets its content filled in from the
        // stored p1 row.
        Subscription sub = new Subscription();
        sub.setId("p1");
        sub.setUserId("u1");
        assertEquals("[文档]课表", JsonRespHandleUtils.updatePublicLastMsgByLocalData(sub).getContent());
    }
}
