package com.selmelia.weike.android.util;

import static com.selmelia.weike.android.util.AreaPackageConfig.*;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.selmelia.weike.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AreaPackageConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void ucanAreaGivesItsNames() {
        assertEquals("示例", getAppShortName());
        assertEquals("优肯教育通", getTopName("班级"));
        assertEquals("ucan_android", getUpdateString());
        assertEquals("Copyright© " + Calendar.getInstance().get(Calendar.YEAR) + " Examplesoft.All Rights Reserved.",
                getCopyRight());
    }

    @Test
    public void ucanAreaGivesItsUrls() {
        assertEquals("http://file.examplesoft.example/weike/ucanProtocol.html", getProtocolUrl());
        // The server argument does not appear in the result; this area returns a fixed help page.
        assertEquals("https://file.examplesoft.example/weike/help/uCanFrequentQA.html", getQAUrl("http://s"));
        // Every occurrence of the old host is replaced, including the one inside the query string.
        assertEquals("http://mp.examplesoft.example/a?u=mp.examplesoft.example",
                changePublicUrl("http://mp.weike.sampletech.example/a?u=mp.weike.sampletech.example"));
    }

    @Test
    public void ucanAreaGivesItsFooterLayoutAndMapType() {
        assertEquals(R.layout.frame_footer_ucan, getFooterLayout());
        assertEquals(216, getUnLoginMapType());
    }

    @Test
    public void drawablesAreFoundByTheAreaName() {
        // Each getter needs the context to resolve a drawable named with the area's _ucan suffix.
        assertEquals(R.drawable.icon_ucan, getLogo(context));
        assertEquals(R.drawable.notification_ucan, getNotificationIcon(context));
        assertEquals(R.drawable.welcome_ucan, getMainBackground(context));
        assertEquals(R.drawable.logo_login_ucan, getLoginLogo(context));
        assertEquals(R.drawable.logo_email_ucan, getEmailLogo(context));
        assertEquals(R.drawable.about_ucan, getAboutLogo(context));
    }

    @Test
    public void weixinAndQqIdsComeFromResources() {
        // Both ids are read through the context and must match the resources bundled with this
        // build.
        assertEquals("wx0000000000000000", getWeixinAppId(context));
        assertEquals("100000000", getQQAppId(context));
    }
}
