/*
 * Runs the chat flows end to end against the app and chat servers. It covers group creation from
 * the contact picker, error replies, the timeout of SocketServiceActivity.sendForResp, and
 * GroupAddedActivity fetching a group's detail and sending to it, followed by the picker
 * forwarding to several users. Server state is seeded through its maps and local state through
 * DBManager. Delivery is checked on chat.received, which maps each recipient id to the messages it
 * got, in order.
 */
package com.selmelia.weike.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.TestStubs;
import com.selmelia.weike.android.activity.chat.ForwordActivity;
import com.selmelia.weike.android.activity.socketservice.SocketServiceActivity;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.chat.MsgDetail;
import com.selmelia.weike.android.enums.ChatSendEnum;
import com.selmelia.weike.android.enums.VoiceMsgType;

import net.zdsoft.weixinserver.message.common.AbstractMessage;
import net.zdsoft.weixinserver.message.httptype.GroupCreateVerisonII;
import net.zdsoft.weixinserver.message.httptype.GroupDetailVersionII;
import net.zdsoft.weixinserver.message.httptype.SendMsgVersionII;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.*;
import java.util.concurrent.TimeoutException;

import server.AppServer;
import server.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class ChatServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    private ChatServer chat;

    @Before
    public void start() throws Exception {
        server = TestStubs.startServer();
        chat = TestStubs.startChatServer(server);
        server.addUser("u1", "张老师", "zhang", "1", "1", "z@x");
        server.addUser("u2", "李四", "li", "1", "2", "l@x");
        server.addUser("u3", "王五", "wang", "1", "3", "w@x");
        TestStubs.login(server, "u1");
    }

    @After
    public void stop() throws Exception {
        chat.stop();
        server.stop();
    }

    @Test
    public void addressChooseCreatesGroupThroughChatServer() throws Exception {
        // With no msgGroupId set, confirming two chosen users creates a new group through the chat
        // server.
        AddressChooseActivity a = Robolectric.buildActivity(AddressChooseActivity.class).setup().get();
        a.selectedUserList = new ArrayList<EtohUser>(Arrays.asList(user("u2", "李四"), user("u3", "王五")));
        a.mulSelConfirmBtnListener.onClick(new View(a));
        TestStubs.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        String groupId = shadowOf(a).getNextStartedActivity().getStringExtra("toId");
        JSONObject group = server.groups.get(groupId);
        assertEquals("张老师、李四、王五等", group.getString("groupName"));
        // Compared as sets, because the order of members on the server is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("u1", "u2", "u3")), new HashSet<>(group.getJSONArray("memberIds").toJavaList(String.class)));
        // The member hash returned by the server is stored on the local group row.
        assertEquals(group.getString("memberHash"), DBManager.getMsgGroupDaoAdapter().getGroup(groupId).getMemberHash());
        String noticeId = null;
        // Keeps the id of the last chat broadcast, or null if none was sent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            noticeId = "action.new.weixin.message.chat".equals(i.getAction()) ? i.getStringExtra("id") : noticeId;
        }
        assertEquals("2#你邀请李四、王五加入了群聊", DBManager.getMsgDetailDaoAdapter().getMsgDetail("u1", noticeId).getContent());
    }

    @Test
    public void unknownGroupOrBadRequestFailsAndSilentServerTimesOut() throws Exception {
        // reply() asserts a failed reply and returns its message. Here the failures are an unknown
        // group without isNew, a request without a group id, and a body that is not JSON.
        assertEquals("群不存在", reply(new GroupCreateVerisonII("{\"groupId\":\"nope\",\"isNew\":0,\"memberIds\":[\"u2\"]}")));
        assertEquals("请求参数错误", reply(new GroupCreateVerisonII("{\"isNew\":1,\"memberIds\":[\"u2\"]}")));
        assertEquals("请求参数错误", reply(new GroupCreateVerisonII("not json")));
        assertEquals("群不存在", reply(new GroupDetailVersionII("{\"groupId\":\"nope\"}")));
        assertEquals("用户不存在", reply(new SendMsgVersionII("{\"toType\":1,\"toId\":\"nobody\"}")));
        // A loopback socket that is never accepted or answered. Pointing the chat server address
        // at it makes sendForResp wait until its limit.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PreferenceModel.instance(app).saveSystemProperties(SocketServiceActivity.CHAT_SERVER,
                    silent.getInetAddress().getHostAddress() + ":" + silent.getLocalPort(), Types.STRING);
            long begin = System.currentTimeMillis();
            try {
                SocketServiceActivity.sendForResp(app, new GroupCreateVerisonII("{}"), 300);
                fail();
            } catch (TimeoutException e) {
                long took = System.currentTimeMillis() - begin;
                // The call must wait at least the 300 ms limit but return well before 2000 ms.
                assertTrue(took + " ms", took >= 300 && took < 2000);
            }
        }
    }

    @Test
    public void receiverFetchesGroupDetailAndForwardsToGroupAndUsers() throws Exception {
        JSONObject g = JSON.parseObject("{groupId:'g1',groupName:'三年级',icon:'',masterId:'u1',memberIds:['u1','u2','u3'],memberHash:'h'}");
        server.groups.put("g1", g);
        // The added-group list and its version for u1 let GroupAddedActivity show g1 in row 0.
        server.addedGroups.put("u1", new ArrayList<>(Arrays.asList("g1")));
        server.addedGroupVersions.put("u1", 5L);
        DBManager.getMsgDetailDaoAdapter().addDetails(new MsgDetail("m1", "u1", "u2", 1, "u1", false, 2, "http://x/a",
                new Date(), VoiceMsgType.READED, 1, 0, new Date()));
        GroupAddedActivity a = Robolectric.buildActivity(GroupAddedActivity.class,
                new Intent(app, GroupAddedActivity.class).putExtra(ForwordActivity.PARAM_MSGID, "m1")).setup().get();
        // type 1: the group's detail is stored and the portrait of row 0 rebuilt
        Intent[] portrait = new Intent[1];
        // Drains the started services on each poll, keeping the isEnd one, which marks the
        // portrait rebuild of the row.
        TestStubs.waitFor(() -> {
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;) {
                portrait[0] = s.hasExtra("isEnd") ? s : portrait[0];
            }
            return portrait[0] != null;
        });
        assertEquals(0, portrait[0].getIntExtra("position", -1));
        assertEquals("三年级", DBManager.getMsgGroupDaoAdapter().getGroup("g1").getName());
        assertEquals(3, DBManager.getMsgGroupMemberDaoAdapter().getMemberCount("g1"));
        // type 3: the row is picked and confirmed; the members but the sender get the message
        ListView list = a.findViewById(R.id.group_added_list);
        // Row 0's view comes from the adapter and is clicked. The confirm dialog's OK then sends
        // m1 to g1.
        list.getAdapter().getView(0, null, list).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting for u3 means both other members were reached. u1, the sender, must receive
        // nothing.
        TestStubs.waitFor(() -> chat.received.containsKey("u3"));
        assertFalse(chat.received.containsKey("u1"));
        JSONObject got = chat.received.get("u2").get(0);
        assertEquals("http://x/a", got.getString("content"));
        // The local copy of the sent message appears asynchronously, and it must be stored as
        // outgoing with a successful send status.
        TestStubs.waitFor(() -> DBManager.getMsgDetailDaoAdapter().getMsgDetail("u1", got.getString("msgId")) != null);
        MsgDetail sent = DBManager.getMsgDetailDaoAdapter().getMsgDetail("u1", got.getString("msgId"));
        assertEquals("g1", sent.getToId());
        assertEquals(ChatSendEnum.SUCCESS.getValue(), sent.getSendStatus());
        assertTrue(sent.isOut());
        // type 4: forwarding to several users from the contact picker
        AddressChooseActivity c = Robolectric.buildActivity(AddressChooseActivity.class).setup().get();
        c.isForwordSingle = true;
        c.msgId = "m1";
        c.selectedUserList = new ArrayList<EtohUser>(Arrays.asList(user("u2", "李四"), user("u3", "王五")));
        c.mulSelConfirmBtnListener.onClick(new View(c));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Each user now has two messages: the group send above and this forward. The second
        // message to u3 is addressed to u3 itself.
        TestStubs.waitFor(() -> chat.received.get("u2").size() == 2 && chat.received.get("u3").size() == 2);
        assertEquals("u3", chat.received.get("u3").get(1).getString("toId"));
    }

    /**
     * Sends the request with a 3000 ms limit and parses the reply body. It throws TimeoutException
     * when no reply arrives in time.
     */
    private static String reply(AbstractMessage request) throws TimeoutException {
        JSONObject json = JSON.parseObject(SocketServiceActivity.sendForResp(RuntimeEnvironment.getApplication(), request, 3000).getBody());
        assertEquals(0, json.getIntValue("success"));
        return json.getString("message");
    }

    /**
     * Sets only the id and name, the two fields the picker's selection list is given here.
     */
    private static EtohUser user(String id, String name) {
        EtohUser user = new EtohUser();
        user.setUserId(id);
        user.setName(name);
        return user;
    }
}
