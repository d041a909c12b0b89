/*
 * Tests BaseActivityUtils' QR-scan routing against a local AppServer stub, along with its smaller
 * helpers: login check, class joins, QR URL building, activity start, APK install, clipboard, web
 * headers, network check and phone matching. setUp registers a user and a public account, logs in,
 * creates a bare Activity and builds a QR base URL; each case appends its qrcodeType. Each routing
 * case runs both dealQRScanResult overloads, then waits either for the next started activity or
 * for a toast, because some cases answer only after a server call.
 */
package com.selmelia.weike.android.util;

import static com.selmelia.weike.android.TestStubs.waitFor;
import static com.selmelia.weike.android.util.BaseActivityUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.selmelia.weike.android.TestStubs;
import com.selmelia.weike.android.activity.BindSubscriptionActivity;
import com.selmelia.weike.android.activity.LoginActivity;
import com.selmelia.weike.android.activity.PCLoginActivity;
import com.selmelia.weike.android.activity.SubscriptionLoginActivity;
import com.selmelia.weike.android.activity.UserInfoActivity;
import com.selmelia.weike.android.activity.common.WebViewActivity;
import com.selmelia.weike.android.activity.mycircle.CircleInfoActivity;
import com.selmelia.weike.android.activity.myclass.MyClassSearchAddTwoActivity;
import com.selmelia.weike.android.entity.EtohUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.entity.PublicInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.AppServer;

/** BaseActivityUtils' helpers, and dealQRScanResult in both forms (form 2: a parent adding child c9 to a class). */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityUtilsTest {
    private AppServer server;
    private LoginedUser user;
    private Activity activity;
    /**
     * Ends with qrcodeType=, so appending a digit selects the QR type.
     */
    private String qr;

    @Before
    public void setUp() throws Exception {
        server = TestStubs.startServer();
        server.addUser("u1", "张老师", "zhang", "pw", "13800000000", "zhang@example.com");
        server.addPublicAccount("p1", "学校公众号", server.url() + "/icon/p1.png");
        user = TestStubs.login(server, "u1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        qr = server.url() + "/qrCode.htm?objectId=o7&qrcodeValue=v8&publicId=p1&qrcodeType=";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void scan(boolean form2, String url) {
        // Resetting the toasts first makes toasted match only text shown by this scan.
        ShadowToast.reset();
        if (form2) {
            // Form 2 passes a parent flag and the child id c9 before the URL; form 1 passes the
            // URL and a single flag.
            BaseActivityUtils.dealQRScanResult(activity, user, true, "c9", url);
        } else {
            BaseActivityUtils.dealQRScanResult(activity, user, url, true);
        }
    }

    private Intent next() throws Exception {
        Intent[] next = new Intent[1];
        // The array keeps the intent the lambda polled, because getNextStartedActivity removes
        // each intent it returns.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private Intent started(Class<?> screen) throws Exception {
        Intent intent = next();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void toasted(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // A toast case must not also open a screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noNetworkToastsAndOpensNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network makes the connectivity check fail before any request is
        // made.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        scan(false, qr + "4");
        toasted("请先连接Wifi或蜂窝网络");
    }

    @Test
    public void subscriptionLoginOpensLoginScreenByWhatIsBound() throws Exception {
        for (boolean form2 : new boolean[] {false, true}) {
            // With no bindings, the login screen opens with success false.
            server.bindings.clear();
            scan(form2, qr + "5");
            assertFalse(started(SubscriptionLoginActivity.class).getBooleanExtra("success", true));

            // Binding u1 to p1 makes the screen open with success, the QR value and the bound
            // account list.
            server.bindings.put("u1", new ArrayList<>(Arrays.asList("p1")));
            scan(form2, qr + "5");
            Intent intent = started(SubscriptionLoginActivity.class);
            assertTrue(intent.getBooleanExtra("success", false));
            assertEquals("v8", intent.getStringExtra("qrcodeValue"));
            @SuppressWarnings("unchecked")
            List<PublicInfo> list = (List<PublicInfo>) intent.getSerializableExtra("publicList");
            assertEquals("学校公众号", list.get(0).getName());

            // An expired ticket on the server leads to the re-login toast; the real ticket is put
            // back so the next loop round works.
            server.users.get("u1").put("ticket", "expired");
            scan(form2, qr + "5");
            toasted("登录已失效，请重新登录");
            server.users.get("u1").put("ticket", user.getTicket());
        }
    }

    @Test
    public void subscriptionBindOpensBindScreenWithTheAccount() throws Exception {
        for (boolean form2 : new boolean[] {false, true}) {
            scan(form2, qr + "6");
            Intent intent = started(BindSubscriptionActivity.class);
            assertEquals("p1", intent.getStringExtra("publicId"));
            assertEquals("学校公众号", intent.getStringExtra("name"));
            assertEquals(server.url() + "/icon/p1.png", intent.getStringExtra("iconUrl"));

            // For the unknown account p0 a toast is shown instead of the bind screen.
            scan(form2, qr.replace("p1", "p0") + "6");
            toasted("公众号不存在");
        }
    }

    @Test
    public void otherTypesOpenTheirScreenWithExtras() throws Exception {
        for (boolean form2 : new boolean[] {false, true}) {
            scan(form2, qr + "4");
            assertEquals("v8", started(PCLoginActivity.class).getStringExtra("qrcodeValue"));

            scan(form2, qr + "1");
            Intent clazz = started(MyClassSearchAddTwoActivity.class);
            assertEquals("o7", clazz.getStringExtra("class_id"));
            assertTrue(clazz.getBooleanExtra("is_qr_scan", false));
            // Only form 2 marks a parent add and passes the child id.
            assertEquals(form2, clazz.getBooleanExtra("is_parent_add", false));
            assertEquals(form2 ? "c9" : null, clazz.getStringExtra("child_id"));

            scan(form2, qr + "2");
            Intent circle = started(CircleInfoActivity.class);
            assertEquals("o7", circle.getStringExtra("circleId"));
            // isFromCircleSearch is true for form 1 and false for form 2.
            assertEquals(!form2, circle.getBooleanExtra("isFromCircleSearch", false));

            scan(form2, qr + "3");
            assertEquals("o7", ((EtohUser) started(UserInfoActivity.class).getSerializableExtra("userinfo")).getUserId());

            // An unknown type 99 and a URL without qrcodeType both fall back to opening the URL in
            // WebViewActivity.
            for (String url : new String[] {qr + "99", server.url() + "/qrCode.htm?objectId=o7"}) {
                scan(form2, url);
                assertEquals(url, started(WebViewActivity.class).getStringExtra(WebViewActivity.PARAM_URL));
            }
        }
        // Form 2 with the parent flag false sends no child id.
        BaseActivityUtils.dealQRScanResult(activity, user, false, "c9", qr + "1");
        assertNull(started(MyClassSearchAddTwoActivity.class).getStringExtra("child_id"));
    }

    @Test
    public void otherUrlsGoToActionViewOrToastWhenNothingTakesThem() throws Exception {
        for (boolean form2 : new boolean[] {false, true}) {
            // With activity checks off, the ACTION_VIEW intent counts as started; with checks on
            // and no activity to handle it, a toast is shown instead.
            shadowOf(activity.getApplication()).checkActivities(false);
            scan(form2, "https://example.com/page");
            Intent view = next();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://example.com/page", view.getDataString());

            shadowOf(activity.getApplication()).checkActivities(true);
            scan(form2, "https://example.com/page");
            toasted("暂不支持该类型条码!");
        }
    }

    private static LoginedUser user(String json) {
        return JSON.parseObject(json, LoginedUser.class);
    }

    @Test
    public void checkLoginedUserAsksForLoginWithoutWebsiteConfig() {
        // A user with no websiteConfig makes the check return true; an empty websiteConfig is
        // enough to make it false.
        assertTrue(checkLoginedUser(user("{}")));
        assertFalse(checkLoginedUser(user("{websiteConfig:{}}")));
    }

    @Test
    public void allClassNamesAndIdsAreJoinedWithCommas() {
        LoginedUser user = user("{classList:[{id:'c1',name:'一班'},{id:'c2',name:'二班'}]}");
        assertEquals("一班,二班", getAllClassName(user));
        assertEquals("c1,c2", getAllClassId(user));
        // A null user and an empty class list both give an empty string.
        assertEquals("", getAllClassName(null));
        assertEquals("", getAllClassId(user("{classList:[]}")));
    }

    @Test
    public void getQRUrlAppendsTheQueryParameters() {
        // The parameters follow a ? in the order objectId, qrcodeType, mapType.
        assertEquals("http://s/qr.htm?objectId=o1&qrcodeType=2&mapType=216", getQRUrl("http://s/qr.htm", "o1", "2", 216));
    }

    @Test
    public void gotoActivityStartsAKnownClassOnly() {
        gotoActivity(activity, LoginActivity.class.getName(), "push");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The extra is stored under an empty key.
        assertEquals("push", intent.getStringExtra(""));
        // An unknown class name starts nothing and throws nothing.
        gotoActivity(activity, "com.example.NoSuchActivity", "push");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void installApkOpensAnExistingFileOnly() throws Exception {
        File apk = File.createTempFile("app", ".apk");
        installApk(activity, apk);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("file://" + apk.getPath(), intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        assertTrue(apk.delete());
        // Once the file is deleted, no intent is sent.
        installApk(activity, apk);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void clipboardUseCopiesTheText() {
        ClipboardUse("http://s/page", activity);
        assertEquals("http://s/page", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText());
    }

    @Test
    public void webViewHeaderHasVersionAreaAndUserId() {
        // A TreeMap sorts the keys, so the string comparison does not depend on the header map's
        // order.
        assertEquals("{app=ucan, userId=u1, wkver=3.5}", new java.util.TreeMap<String, String>(
                getWebViewHeader(user("{userId:'u1'}"))).toString());
        // Without a user there is no userId header.
        assertFalse(getWebViewHeader(null).containsKey("userId"));
    }

    @Test
    public void checkNetWorkToastsWhenThereIsNoNetwork() {
        // Robolectric's default network state counts as available.
        assertTrue(checkNetWork());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(checkNetWork());
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void matchPhoneAcceptsElevenDigitMobileNumbers() {
        assertTrue(matchPhone("13812345678"));
        // A second digit of 2 is rejected, and so is a ten-digit number.
        assertFalse(matchPhone("12812345678"));
        assertFalse(matchPhone("1381234567"));
    }
}
