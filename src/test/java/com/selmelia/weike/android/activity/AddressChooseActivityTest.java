/*
 * Exercises the contact picker's confirm listener against the app server and chat server that
 * setup starts in-process. Each test fills selectedUserList and initUser, sets a mode field such
 * as isForwordSingle, isCircleAdd, msgGroupId, msgId or circleId, and then calls
 * mulSelConfirmBtnListener directly. Results are read from several places: toasts, broadcasts and
 * started activities or services recorded by Robolectric shadows, the local database through
 * DBManager or raw SQL, and the servers' maps. Asynchronous outcomes are awaited through
 * TestStubs.waitFor.
 */
package com.selmelia.weike.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.TestStubs;
import com.selmelia.weike.android.activity.chat.ChatActivity;
import com.selmelia.weike.android.activity.chat.ForwordActivity;
import com.selmelia.weike.android.activity.mycircle.ChooseCircleMemberActivity;
import com.selmelia.weike.android.activity.socketservice.SocketServiceActivity;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.chat.MsgGroup;
import com.selmelia.weike.android.service.*;

import net.zdsoft.weixinserver.enums.ToType;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.*;

import server.AppServer;
import server.ChatServer;

/** The picker base's confirm button, driven as a picker does: fields set, then the button clicked. */
@RunWith(RobolectricTestRunner.class)
public class AddressChooseActivityTest {
    /**
     * The Robolectric application. Its shadow records the broadcasts and started services that
     * last() and services() read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    private ChatServer chat;
    /**
     * Holds the controller of the activity built most recently by screen(), so that
     * addWithPortrait can pause and stop that same activity.
     */
    private ActivityController<AddressChooseActivity> controller;

    @Before
    public void start() throws Exception {
        server = TestStubs.startServer();
        // The chat server is built from the app server instance, and stop() shuts it down before
        // the app server.
        chat = TestStubs.startChatServer(server);
        // Each entry has the form "id:name" with two-character ids. substring(0, 2) is the id and
        // substring(3) is the name after the colon, so "u2:…" yields the id "u2".
        for (String user : list("u1:张老师 u2:李四 u3:王五 u4:赵六")) {
            server.addUser(user.substring(0, 2), user.substring(3), user, "1", "", "");
        }
        // Every test therefore runs as u1, the creator or master in the group and circle flows.
        TestStubs.login(server, "u1");
    }

    @After
    public void stop() throws Exception {
        chat.stop();
        server.stop();
        // File.delete returns false rather than throwing when the file is absent, so teardown also
        // passes for tests that never built g1.
        new java.io.File(Constants.GROUP_PORTRAIT_PATH + "g1").delete(); // other tests' group g1 has none
    }

    /** A picker with the ids chosen and those already in the group or circle. */
    private AddressChooseActivity screen(String chosen, String init) {
        // setup() runs create, start and resume, so the listener exists. The fields below
        // overwrite whatever the activity set during creation.
        controller = Robolectric.buildActivity(AddressChooseActivity.class).setup();
        AddressChooseActivity a = controller.get();
        a.selectedUserList = new ArrayList<>();
        for (String id : list(chosen)) {
            EtohUser user = new EtohUser();
            user.setUserId(id);
            // Ids the server knows get their stored name. Unknown ids, such as x1..xN from ids(),
            // use the id itself as the name.
            user.setName(server.users.containsKey(id) ? server.users.get(id).getString("name") : id);
            a.selectedUserList.add(user);
        }
        // initUser holds the ids already in the group or circle. The picker compares the selection
        // against it to find new members.
        a.initUser = list(init);
        return a;
    }

    /**
     * Splits on single spaces. remove("") drops only the first empty token, which is enough here:
     * list("") gives [] instead of [""], and ids(2) = " x1 x2" gives [x1, x2] once the leading
     * empty token is gone.
     */
    private static ArrayList<String> list(String ids) {
        ArrayList<String> list = new ArrayList<>(Arrays.asList(ids.split(" ")));
        list.remove("");
        return list;
    }

    /**
     * Typed generically so that callers keep the subtype they passed in. The View is only a
     * throwaway click source.
     */
    private static <T extends AddressChooseActivity> T confirm(T a) {
        a.mulSelConfirmBtnListener.onClick(new View(a));
        return a;
    }

    private AddressChooseActivity addTo(String groupId, String chosen, String init) {
        AddressChooseActivity a = screen(chosen, init);
        // Setting msgGroupId before the click turns the confirm into an add-to-existing-group flow
        // instead of a new group.
        a.msgGroupId = groupId;
        return confirm(a);
    }

    /**
     * Builds ids recursively with a leading space. For example, ids(2) = ids(1) + " x2" = " x1
     * x2", and ids(0) = "". The recursion depth equals n.
     */
    private static String ids(int n) {
        return n == 0 ? "" : ids(n - 1) + " x" + n;
    }

    private Intent last(String action) {
        // Reduces the matching broadcasts to the most recent one, or returns null when none with
        // that action was sent.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).reduce((x, y) -> y).orElse(null);
    }

    private static void waitToast(String text) throws Exception {
        TestStubs.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * peekNextStartedActivity leaves the intent queued while waiting. getNextStartedActivity then
     * removes it, so a second opened() call needs a new start.
     */
    private static Intent opened(Activity a) throws Exception {
        TestStubs.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The services started, once the last (isEnd) one is out. */
    private List<Intent> services() throws Exception {
        // Each poll drains the started-service queue into the same list, accumulating across
        // polls. The wait ends once the last collected intent has the isEnd extra.
        List<Intent> started = new ArrayList<>();
        TestStubs.waitFor(() -> {
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;) {
                started.add(s);
            }
            return !started.isEmpty() && started.get(started.size() - 1).hasExtra("isEnd");
        });
        return started;
    }

    /** Adds to the group of u1 and u2 (stored and on the server) and runs the portrait service. */
    private AddressChooseActivity addWithPortrait(String chosen) throws Exception {
        // Seeds g1 with u1 and u2 both locally and on the server, which makes it a small group
        // that takes the portrait path.
        group("g1", "u1 u2");
        AddressChooseActivity a = addTo("g1", chosen, "u1 u2");
        List<Intent> started = services();
        assertEquals(2, server.groups.get("g1").getJSONArray("memberIds").size()); // not before the upload
        controller.pause().stop(); // the user leaves while the portrait uploads
        // The IntentService is only created, not started. Each recorded intent is passed to its
        // protected onHandleIntent by reflection, in the recorded order and on the test thread, so
        // the isEnd intent is handled last.
        Service service = Robolectric.buildIntentService(GroupAddPortraitService.class).create().get();
        for (Intent intent : started) {
            ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        }
        return a;
    }

    private void group(String groupId, String members) {
        List<String> ids = list(members);
        // Stores the group row locally, then replaces its member list with ids. The server copy
        // below has master u1 and the same members, serialized as a JSON array by fastjson.
        DBManager.getMsgGroupDaoAdapter().addOrModifyGroup(new MsgGroup(groupId, "班级群", "", "h", "u1", 1, ""));
        DBManager.getMsgGroupMemberDaoAdapter().removeAndAddGroupMembers(groupId, ids);
        server.groups.put(groupId, JSON.parseObject("{groupId:'" + groupId + "',masterId:'u1',memberIds:" + JSON.toJSONString(ids) + "}"));
    }

    private String row(String sql, String arg) {
        // Opens the app database by DBManager.DB_NAME. Returns the first column of the first row,
        // or null when the query matches nothing.
        Cursor c = app.openOrCreateDatabase(DBManager.DB_NAME, 0, null).rawQuery(sql, new String[] {arg});
        return c.moveToFirst() ? c.getString(0) : null;
    }

    private String notice() {
        // Looks up the id carried by the latest chat broadcast and reads that message's content
        // for u1. This needs such a broadcast to have been sent.
        return DBManager.getMsgDetailDaoAdapter().getMsgDetail("u1", last("action.new.weixin.message.chat").getStringExtra("id")).getContent();
    }

    @Test
    public void forwardToSeveralTakesOneToTenAndSendsOnOk() {
        // Forwarding to several contacts rejects both an empty selection and eleven ids, one more
        // than the ten the toast allows.
        for (String chosen : new String[] {"", ids(11)}) {
            AddressChooseActivity a = screen(chosen, "");
            a.isForwordSingle = true;
            confirm(a);
            assertEquals(chosen.isEmpty() ? "请选择至少一个联系人" : "选择的联系人不能超过10个", ShadowToast.getTextOfLatestToast());
        }
        // The four ids keep their order. The dialog names the first three and gives the total of
        // 4.
        AddressChooseActivity a = screen("u2 u3 u4 u1", "");
        a.isForwordSingle = true;
        a.msgId = "m1";
        confirm(a);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("将分别发送给：李四、王五、赵六等4人", shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.getContext().obtainStyledAttributes(new int[] {android.R.attr.isLightTheme}).getBoolean(0, false));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the OK button before the broadcast is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = last("msg.client.service.broadcast");
        // The broadcast type is 4 for this several-user forward, versus 3 for the single-user
        // forward in another test.
        assertEquals(4, sent.getIntExtra("broadcast.type", 0));
        assertEquals(Arrays.asList("u2", "u3", "u4", "u1"), sent.getStringArrayListExtra(ForwordActivity.PARAM_TO_IDS));
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra(ForwordActivity.FORWORD_BACK, false));
        assertTrue(a.isFinishing());
    }

    @Test
    public void unchangedTooManyOrNoneChosenStopsAtTheScreen() {
        // A selection equal to initUser adds nobody, so no toast is shown at all.
        confirm(screen("u1 u2", "u1 u2"));
        assertNull(ShadowToast.getTextOfLatestToast());
        // 500 generated ids plus the creator exceed the group limit of 500.
        confirm(screen(ids(500), "u2")); // 500 and the creator
        assertEquals("群聊人数不得超过500人", ShadowToast.getTextOfLatestToast());
        confirm(screen("", "u2"));
        assertEquals("请选择要发起聊天的用户", ShadowToast.getTextOfLatestToast());
        for (String chosen : new String[] {"", "u2"}) { // none chosen; none new in the circle
            AddressChooseActivity a = screen(chosen, "u1 u2 u3");
            a.isCircleAdd = true;
            // Resetting the toasts makes each iteration assert on its own toast rather than the
            // one left by the previous confirm.
            ShadowToast.reset();
            confirm(a);
            assertEquals("请选择要添加的成员", ShadowToast.getTextOfLatestToast());
        }
        // None of the refused selections reached either server map.
        assertTrue(server.groups.isEmpty() && server.circles.isEmpty());
    }

    @Test
    public void circleAddSendsOnlyNewIdsAndReturnsToCircleMembers() throws Exception {
        // u2 is already in the circle, so u3 is the only new id among the chosen.
        AddressChooseActivity a = screen("u2 u3", "u2");
        a.isCircleAdd = true;
        a.circleId = "c1";
        Intent back = opened(confirm(a));
        // u2 is not sent again. The server circle ends up holding u1 and u3.
        assertEquals(new HashSet<>(Arrays.asList("u1", "u3")), new HashSet<>(server.circles.get("c1")));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(last("circle.addmember.change"));
        assertEquals(ChooseCircleMemberActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());

        // With the ticket expired, the server rejects the request. The toast comes back
        // asynchronously, no activity opens, and the circle keeps its two ids.
        server.users.get("u1").put("ticket", "expired");
        a = screen("u2 u4", "u2");
        a.isCircleAdd = true;
        a.circleId = "c1";
        confirm(a);
        waitToast("登录已失效，请重新登录");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(2, server.circles.get("c1").size());
    }

    @Test
    public void oneUserOpensChatOrForwardsWithoutNetworkWhileGroupsNeedIt() {
        // Clearing the active network info makes the app see no connection for the rest of this
        // test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Choosing only the logged-in user is refused with a toast before anything starts.
        AddressChooseActivity a = confirm(screen("u1", ""));
        assertEquals("不能添加自己！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // A single other user opens ChatActivity directly, even without a network.
        a = confirm(screen("u2", ""));
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ToType.USER.getValue(), open.getIntExtra("toType", 0));
        assertEquals("u2", open.getStringExtra("toId"));

        // With msgId set, the same single-user choice forwards the message (broadcast type 3) and
        // sets a result instead of opening a chat.
        a = screen("u2", "");
        a.msgId = "m1";
        confirm(a);
        Intent sent = last("msg.client.service.broadcast");
        assertEquals(3, sent.getIntExtra("broadcast.type", 0));
        assertEquals("u2", sent.getStringExtra("toId"));
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra(ForwordActivity.FORWORD_BACK, false));
        assertNull(shadowOf(a).getNextStartedActivity());

        // Two users would create a group, which needs the network. The flow stops with a toast and
        // creates no server group.
        confirm(screen("u2 u3", ""));
        assertEquals("请先连接WIFI或蜂窝网络", ShadowToast.getTextOfLatestToast());
        assertTrue(server.groups.isEmpty());
    }

    @Test
    public void newGroupIsStoredLocallyAddedOnServerAndPortraitStarted() throws Exception {
        String g = opened(confirm(screen("u2 u3", ""))).getStringExtra("toId");
        // Members are stored locally with the creator first, followed by the chosen ids in order.
        assertEquals(Arrays.asList("u1", "u2", "u3"), DBManager.getMsgGroupMemberDaoAdapter().getNineMemberUserIds(g));
        // The new group gets a my_circle row whose name joins the first three members' names, and
        // a home page list row of the group type.
        assertEquals("张老师、李四、王五等", row("SELECT name FROM my_circle WHERE id=? AND owner_id='u1'", g));
        assertEquals("" + ToType.GROUP.getValue(), row("SELECT type FROM home_page_msg_list WHERE id=? AND ownerUserId='u1'", g));
        assertNotNull(last("finish.chatActivity"));
        // Waits until the group is marked as added locally. The server's added-groups list for u1
        // must then hold exactly this group.
        TestStubs.waitFor(() -> DBManager.getMsgGroupAddedDaoAdapter().isInTel("u1", g));
        assertEquals(Arrays.asList(g), server.addedGroups.get("u1"));
        // icons from queryUsers, one portrait intent a member; the last ends and uploads
        List<Intent> started = services();
        // The first three started intents carry each member's head icon URL in order. The third is
        // the GroupPortraitService intent, which holds the group id and asks for the upload.
        for (int i = 0; i < 3; i++) {
            assertEquals(server.users.get("u" + (i + 1)).getString("headIcon"), started.get(i).getStringExtra("url"));
        }
        assertEquals(GroupPortraitService.class.getName(), started.get(2).getComponent().getClassName());
        assertEquals(g, started.get(2).getStringExtra("groupId"));
        assertTrue(started.get(2).getBooleanExtra("needUpload", false));
    }

    @Test
    public void newGroupRefusedOrUnansweredShowsWhy() throws Exception {
        TestStubs.login(server, "u1").setUserId(""); // the chat server refuses a group without master
        confirm(screen("u2 u3", ""));
        // The refusal toast arrives after the asynchronous reply, hence the wait.
        waitToast("请求参数错误");
        // Logging in again restores the user id. Stopping the chat server then leaves the create
        // request unanswered, which ends in the failure toast.
        TestStubs.login(server, "u1");
        chat.stop();
        confirm(screen("u2 u3", ""));
        waitToast("建群失败");
        assertTrue(server.groups.isEmpty());
    }

    @Test
    public void addingToSmallGroupUploadsPortraitThenAddsOnChatServer() throws Exception {
        // Choosing u1 u2 u3 against initUser u1 u2 adds only u3 to the two-member g1.
        Intent open = opened(addWithPortrait("u1 u2 u3"));
        String icon = server.groups.get("g1").getString("icon");
        // The message argument prints the actual icon when the prefix check fails.
        assertTrue(icon, icon.startsWith(server.url() + "/upload/group/avatar/"));
        assertEquals(icon, DBManager.getMsgGroupDaoAdapter().getGroup("g1").getAvatarUrl());
        assertEquals(Arrays.asList("u1", "u2", "u3"), server.groups.get("g1").getJSONArray("memberIds"));
        assertEquals(3, DBManager.getMsgGroupMemberDaoAdapter().getMemberCount("g1"));
        // The notice stored for u1 starts with "2#" and names only the newly added member.
        assertEquals("2#你邀请王五加入了群聊", notice());
        assertEquals("g1", open.getStringExtra("toId"));
    }

    @Test
    public void failedPortraitUploadAddsNobody() throws Exception {
        server.users.get("u1").put("ticket", "expired"); // the server refuses the new icon
        AddressChooseActivity a = addWithPortrait("u1 u2 u4");
        // The failed upload stops the add. Locally g1 keeps two members and no chat screen opens.
        waitToast("加人失败");
        assertEquals(2, DBManager.getMsgGroupMemberDaoAdapter().getMemberCount("g1"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void addingAfterTheUploadWaitsForTheChatServerOffTheMainThread() throws Exception {
        // A loopback socket with a backlog of 1 that is never accepted or answered. The chat
        // server address is pointed at it, so the add after the upload gets no reply.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PreferenceModel.instance(app).saveSystemProperties(SocketServiceActivity.CHAT_SERVER,
                    "127.0.0.1:" + silent.getLocalPort(), Types.STRING);
            long begin = System.currentTimeMillis();
            addWithPortrait("u1 u2 u3");
            // Once the upload broadcast is seen, idling the main looper shows that the main thread
            // is not blocked by the pending reply.
            TestStubs.waitFor(() -> last("action.group.portrait.add.upload") != null);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(System.currentTimeMillis() - begin < 5000); // the screen is not held for the 6 s wait
            // The timeout toast comes only after the reply wait expires. The socket is closed
            // after that.
            waitToast("处理超时,请稍后重试");
        }
        // The timed-out add leaves the local member count unchanged.
        assertEquals(2, DBManager.getMsgGroupMemberDaoAdapter().getMemberCount("g1"));
    }

    @Test
    public void addingNineOrMoreToLargeGroupGoesStraightToChatServer() throws Exception {
        // g9 starts with u1 plus x1..x8, nine members. Adding u2 makes ten and skips the portrait
        // services entirely.
        group("g9", "u1" + ids(8));
        Intent open = opened(addTo("g9", "u1 u2" + ids(8), "u1" + ids(8)));
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(server.groups.get("g9").getJSONArray("memberIds").contains("u2"));
        assertEquals(10, DBManager.getMsgGroupMemberDaoAdapter().getMemberCount("g9"));
        assertEquals("2#你邀请李四加入了群聊", notice());
        assertEquals("g9", open.getStringExtra("toId"));

        // With g9 gone from the server, the next add is answered with the group-does-not-exist
        // toast.
        server.groups.remove("g9");
        addTo("g9", "u1 u3" + ids(8), "u1" + ids(8));
        waitToast("群不存在");
    }
}
