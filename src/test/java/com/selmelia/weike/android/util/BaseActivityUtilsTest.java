package com.selmelia.weike.android.util;

import static com.selmelia.weike.android.util.BaseActivityUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSON;
import com.selmelia.weike.android.activity.LoginActivity;
import com.selmelia.weike.android.entity.LoginedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityUtilsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static LoginedUser user(String json) {
        return JSON.parseObject(json, LoginedUser.class);
    }

    @Test
    public void checkLoginedUserAsksForLoginWithoutWebsiteConfig() {
        assertTrue(checkLoginedUser(user("{}")));
        assertFalse(checkLoginedUser(user("{websiteConfig:{}}")));
    }

    @Test
    public void allClassNamesAndIdsAreJoinedWithCommas() {
        LoginedUser user = user("{classList:[{id:'c1',name:'一班'},{id:'c2',name:'二班'}]}");
        assertEquals("一班,二班", getAllClassName(user));
        assertEquals("c1,c2", getAllClassId(user));
        assertEquals("", getAllClassName(null));
        assertEquals("", getAllClassId(user("{classList:[]}")));
    }

    @Test
    public void getQRUrlAppendsTheQueryParameters() {
        assertEquals("http://s/qr.htm?objectId=o1&qrcodeType=2&mapType=216", getQRUrl("http://s/qr.htm", "o1", "2", 216));
    }

    @Test
    public void gotoActivityStartsAKnownClassOnly() {
        gotoActivity(activity, LoginActivity.class.getName(), "push");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("push", intent.getStringExtra(""));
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
        assertEquals("{app=ucan, userId=u1, wkver=3.5}", new java.util.TreeMap<String, String>(
                getWebViewHeader(user("{userId:'u1'}"))).toString());
        assertFalse(getWebViewHeader(null).containsKey("userId"));
    }

    @Test
    public void checkNetWorkToastsWhenThereIsNoNetwork() {
        assertTrue(checkNetWork());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(checkNetWork());
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void matchPhoneAcceptsElevenDigitMobileNumbers() {
        assertTrue(matchPhone("13812345678"));
        assertFalse(matchPhone("12812345678"));
        assertFalse(matchPhone("1381234567"));
    }
}
