/*
 * Runs the three group-portrait IntentServices against a local AppServer stub and checks the
 * combined image, the cached member icons, the uploaded group icon and the broadcasts sent. setUp
 * registers three users whose icon URLs form the member list, serves a small PNG for u1 and u2
 * only, and logs u1 in. The run helpers put that URL list into CacheUtils under "portrait" plus
 * the group id, delete any old local portrait, then call onHandleIntent once per member. The last
 * intent carries isEnd and the caller's extras. Upload results arrive later, so the tests poll for
 * broadcasts with waitFor before asserting.
 */
package com.selmelia.weike.android.service;

import static com.selmelia.weike.android.TestStubs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.base.wpcf.util.SecurityUtils;
import com.selmelia.weike.android.TestStubs;
import com.selmelia.weike.android.common.Constants;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.enums.NewMsgTypeEnum;
import com.selmelia.weike.android.util.CacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import server.AppServer;
import server.ChatServer;

/**
 * The group portrait services, each sent one intent a member (u3's icon is missing on the server) as
 * AddressChooseActivity and JsonRespHandleUtils send them.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPortraitServicesTest {
    /**
     * A new stub server for each test, stopped in tearDown; one test stops it early to make the
     * end of a run fail.
     */
    private AppServer server;
    private LoginedUser user;
    /**
     * Icon URLs of u1, u2 and u3 in that order; the i-th intent sent by run carries urls.get(i).
     */
    private final List<String> urls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestStubs.startServer();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The source icon is 40x30, so the 200x200 size checked later comes from the service, not
        // from the icons.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        for (String id : Arrays.asList("u1", "u2", "u3")) {
            urls.add(server.addUser(id, id, id, "pw", "", "").getString("headIcon"));
            server.files.put("/icon/" + id + ".png", png.toByteArray());
        }
        // Without u3's file its download fails; the tests use this to show that a missing icon is
        // skipped and the portrait is still built.
        server.files.remove("/icon/u3.png");
        // g1 exists on the server with no fields; g2 is only added in one test, so modify calls
        // for it fail elsewhere.
        server.groups.put("g1", new JSONObject());
        user = TestStubs.login(server, "u1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Sends the members' intents to one service; the last one carries the end extras. */
    private void run(Class<? extends IntentService> type, String groupId, Intent end, boolean stopBeforeEnd) {
        // Creates a new service for each call; the overload below lets one test reuse a single
        // service for two groups.
        run(Robolectric.buildIntentService(type).create().get(), groupId, end, stopBeforeEnd);
    }

    private void run(IntentService service, String groupId, Intent end, boolean stopBeforeEnd) {
        // A new list is stored each run, because a successful run removes this cache entry.
        CacheUtils.setObjectToCache("portrait" + groupId, new ArrayList<>(urls));
        // Removing the old portrait makes the later existence checks prove that this run wrote it.
        new File(Constants.GROUP_PORTRAIT_PATH + groupId).delete();
        for (int i = 0; i < 3; i++) {
            // Stopping the server before the third intent makes the last download and everything
            // after it fail.
            if (i == 2 && stopBeforeEnd) {
                server.stop();
            }
            // putExtra changes end itself, so when the same Intent is passed twice it carries the
            // same extras both times.
            Intent intent = (i == 2 ? end.putExtra("isEnd", true) : new Intent()).putExtra("groupId", groupId);
            // onHandleIntent is protected in IntentService, so it is called by reflection, on the
            // test thread.
            ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent.putExtra("url", urls.get(i))));
        }
    }

    private static Intent upload(LoginedUser user) {
        return new Intent().putExtra("needUpload", true).putExtra("loginedUser", user);
    }

    /** The last broadcast with the action, or null. */
    private static Intent sent(String action) {
        Intent found = null;
        // A later match replaces an earlier one, so the most recent broadcast is returned.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            found = action.equals(intent.getAction()) ? intent : found;
        }
        return found;
    }

    /** The extra of each broadcast with the action, as text. */
    private static Set<String> extras(String action, String key) {
        // A set merges repeated values; the callers compare it with the distinct values they
        // expect.
        Set<String> found = new HashSet<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                // String.valueOf turns a list extra into text such as [m1], which is the form the
                // add-service test compares.
                found.add(String.valueOf(intent.getExtras().get(key)));
            }
        }
        return found;
    }

    private static void assertPortrait(String path) throws Exception {
        // Local paths get a file: prefix so one reader handles both files and server URLs;
        // ImageIO.read returns null for data it cannot read, which fails on the next line.
        BufferedImage image = ImageIO.read(new URL(path.startsWith("http") ? path : "file:" + path));
        assertEquals(200, image.getWidth());
        assertEquals(200, image.getHeight());
    }

    /** The local group image and the two update broadcasts. */
    private static void assertLocalUpdate(String groupId, int position) throws Exception {
        assertPortrait(Constants.GROUP_PORTRAIT_PATH + groupId);
        // After a successful update no temp file may remain for the group.
        assertFalse(new File(Constants.GROUP_PORTRAIT_PATH_TEMP + groupId).exists());
        assertEquals(NewMsgTypeEnum.LOCAL_REFRESH.getValue(), sent("notification_broadcast").getIntExtra("new_msg", 0));
        assertEquals(position, sent("action.group.portrait.update").getIntExtra("position", 0));
    }

    @Test
    public void portraitServiceCombinesDownloadedIcons() throws Exception {
        // Position 3 is sent only in the end intent and must come back in the update broadcast.
        run(GroupPortraitService.class, "g0", new Intent().putExtra("position", 3), false);
        // Downloaded icons are cached under the MD5 of their URL: u2's file exists, and u3's
        // failed download left none.
        assertTrue(new File(Constants.USER_PORTRAIT_PATH + SecurityUtils.encodeByMD5(urls.get(1))).exists());
        assertFalse(new File(Constants.USER_PORTRAIT_PATH + SecurityUtils.encodeByMD5(urls.get(2))).exists());
        assertLocalUpdate("g0", 3);
        // The cached member list is removed once the portrait is built.
        assertNull(CacheUtils.getObjectFromCache("portraitg0"));
    }

    @Test
    public void portraitServiceUploadsWhenAsked() throws Exception {
        run(GroupPortraitService.class, "g1", upload(user), false);
        // The upload finishes after run returns, so the test waits for the update broadcast first.
        waitFor(() -> sent("action.group.portrait.update") != null);
        // With no position extra the broadcast carries -1, not the default 0 that getIntExtra
        // would return for a missing extra.
        assertLocalUpdate("g1", -1);
        String icon = server.groups.get("g1").getString("icon");
        // The stored icon must be the server URL, then /upload/group/avatar/, three digit folders
        // of 4, 2 and 2 digits, and a 32-hex-digit .png name.
        assertTrue(icon, icon.matches(server.url() + "/upload/group/avatar/\\d{4}/\\d{2}/\\d{2}/[0-9a-f]{32}\\.png"));
        assertPortrait(icon);
    }

    @Test
    public void addPortraitServiceUploadsAndReports() throws Exception {
        ArrayList<String> ids = new ArrayList<>(Arrays.asList("u2", "u3"));
        // memberUserIds goes out in the end intent and must come back unchanged in the add-upload
        // broadcast.
        run(GroupAddPortraitService.class, "g1", upload(user).putExtra("memberUserIds", ids), false);
        waitFor(() -> sent("action.group.portrait.add.upload") != null);
        assertTrue(sent("action.group.portrait.add.upload").getBooleanExtra("isSuccess", false));
        assertEquals(ids, sent("action.group.portrait.add.upload").getStringArrayListExtra("memberUserIds"));
        assertLocalUpdate("g1", -1);
        assertPortrait(server.groups.get("g1").getString("icon"));
    }

    @Test
    public void removePortraitServiceUploadsAndReports() throws Exception {
        EtohUser etohUser = new EtohUser();
        run(GroupRemovePortraitService.class, "g1", upload(user).putExtra("etohUser", etohUser).putExtra("toId", "g1"), false);
        waitFor(() -> sent("msg.client.service.broadcast") != null);
        // The remove service reports success on the shared client broadcast, passing etohUser and
        // toId through unchanged.
        Intent done = sent("msg.client.service.broadcast");
        assertEquals(6, done.getIntExtra("broadcast.type", 0));
        assertEquals(etohUser, done.getSerializableExtra("etohUser"));
        assertEquals("g1", done.getStringExtra("toId"));
        assertLocalUpdate("g1", -1);
        assertPortrait(server.groups.get("g1").getString("icon"));
    }

    @Test
    public void removePortraitServiceRemovesMemberThroughChatServer() throws Exception {
        // Removing a member goes through the chat server, so this test starts one on top of the
        // app server.
        ChatServer chat = TestStubs.startChatServer(server);
        List<String> ids = Arrays.asList("k1", "k2", "k3", "t9");
        // The same four members are stored on the server and in the local member table; k3 is the
        // one sent for removal.
        server.groups.get("g1").put("memberIds", new JSONArray(new ArrayList<>(ids)));
        DBManager.getMsgGroupMemberDaoAdapter().addGroupMembersIfNotExists("g1", new HashSet<>(ids));
        EtohUser k3 = new EtohUser();
        k3.setUserId("k3");
        Intent end = upload(user).putExtra("position", 0).putExtra("etohUser", k3).putExtra("toId", "g1");
        // Counts delete-upload broadcasts, so the second run can wait for a new one instead of
        // seeing the first.
        Callable<Long> done = () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "action.group.portrait.delete.upload".equals(i.getAction())).count();
        run(GroupRemovePortraitService.class, "g1", end, false);
        waitFor(() -> done.call() == 1);
        assertTrue(sent("action.group.portrait.delete.upload").getBooleanExtra("isSuccess", false));
        assertEquals(Arrays.asList("k1", "k2", "t9"), server.groups.get("g1").getJSONArray("memberIds"));
        // k3 is gone from both the server and the local table, and the other members keep their
        // order.
        assertEquals(Arrays.asList("k1", "k2", "t9"), DBManager.getMsgGroupMemberDaoAdapter().getNineMemberUserIds("g1"));
        // With the chat server stopped, the second run's removal cannot finish and must report
        // failure with isTimeOut set.
        chat.stop();
        run(GroupRemovePortraitService.class, "g1", end, false);
        waitFor(() -> done.call() == 2);
        assertFalse(sent("action.group.portrait.delete.upload").getBooleanExtra("isSuccess", true));
        assertTrue(sent("action.group.portrait.delete.upload").getBooleanExtra("isTimeOut", false));
    }

    @Test
    public void aGroupHandledDuringAnUploadLeavesThatUploadItsOwnGroup() throws Exception {
        // g2 must exist here, unlike in the failure test, so that both groups' uploads can
        // succeed.
        server.groups.put("g2", new JSONObject());
        for (Class<? extends IntentService> type : Arrays.asList(GroupPortraitService.class, GroupAddPortraitService.class,
                GroupRemovePortraitService.class)) {
            shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
            // One instance per type handles both groups, so g2 is handled while g1's upload may
            // still be running; each upload must still land on its own group.
            IntentService service = Robolectric.buildIntentService(type).create().get();
            for (int i = 1; i <= 2; i++) { // g2 is handled before g1's upload has returned
                // Clearing the icon makes the later check prove that this round uploaded it.
                server.groups.get("g" + i).remove("icon");
                // Every extra that any of the three services reads is sent, so the same call works
                // for each type.
                run(service, "g" + i, upload(user).putExtra("position", i).putExtra("toId", "g" + i).putExtra("etohUser", new EtohUser())
                        .putExtra("memberUserIds", new ArrayList<>(Arrays.asList("m" + i))), false);
            }
            // Waits for two distinct position values, 1 and 2, one per group.
            waitFor(() -> extras("action.group.portrait.update", "position").size() == 2);
            for (String groupId : Arrays.asList("g1", "g2")) {
                assertPortrait(Constants.GROUP_PORTRAIT_PATH + groupId);
                assertFalse(new File(Constants.GROUP_PORTRAIT_PATH_TEMP + groupId).exists());
                assertPortrait(server.groups.get(groupId).getString("icon"));
            }
            if (type == GroupAddPortraitService.class) {
                // Each group's own member list must come back in a broadcast of its own.
                assertEquals(new HashSet<>(Arrays.asList("[m1]", "[m2]")), extras("action.group.portrait.add.upload", "memberUserIds"));
            } else if (type == GroupRemovePortraitService.class) {
                assertEquals(new HashSet<>(Arrays.asList("g1", "g2")), extras("msg.client.service.broadcast", "toId"));
            }
        }
    }

    @Test
    public void failedUploadsSendFailureBroadcast() throws Exception {
        // the server has no group g2: modift_icon fails after the upload
        run(GroupAddPortraitService.class, "g2", upload(user), false);
        // The add service reports isSuccess false for g2.
        waitFor(() -> sent("action.group.portrait.add.upload") != null);
        assertFalse(sent("action.group.portrait.add.upload").getBooleanExtra("isSuccess", true));
        // After the failure the temp portrait is kept.
        assertTrue(new File(Constants.GROUP_PORTRAIT_PATH_TEMP + "g2").exists());

        // The server is stopped before the third intent, so the remove service fails before
        // anything reaches the server.
        run(GroupRemovePortraitService.class, "g1", upload(user), true);
        waitFor(() -> sent("action.group.portrait.delete.upload") != null);
        assertFalse(sent("action.group.portrait.delete.upload").getBooleanExtra("isSuccess", true));
        // No local portrait is written, the server icon stays unset, and no update broadcast is
        // sent.
        assertFalse(new File(Constants.GROUP_PORTRAIT_PATH + "g1").exists());
        assertNull(server.groups.get("g1").getString("icon"));
        assertNull(sent("action.group.portrait.update"));
    }
}
