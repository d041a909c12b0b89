/*
 * Robolectric tests that drive WebViewActivity the way a page would. Each test starts a local
 * AppServer in setUp with user u1 logged in, opens the activity with open(), then calls the page's
 * JavaScript interface, WebViewClient and WebChromeClient directly. Results are read from toasts,
 * popup menus, started intents and the WebView shadow's last loaded URL and headers. Every open()
 * call replaces the shared fields a, view and web, so checks after a second open refer to the
 * newest activity. Helpers flatten several values into one "|"-joined string so a whole outcome is
 * checked with one assertEquals.
 */
package com.selmelia.weike.android.activity.common;

import static com.selmelia.weike.android.TestStubs.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.*;
import android.widget.*;

import com.selmelia.weike.android.*;
import com.selmelia.weike.android.activity.chat.ForwordActivity;
import com.selmelia.weike.android.activity.clazzcircle.SendShareToClassActivity;
import com.selmelia.weike.android.activity.mycircle.ShareToChoseCircleActivity;
import com.selmelia.weike.android.common.*;
import com.selmelia.weike.android.entity.WebSettingConfig;
import com.selmelia.weike.android.enums.UserType;
import com.selmelia.weike.android.service.LearningShareService;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.util.SecurityUtils;
import com.tencent.mm.sdk.modelmsg.*;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * The title, remark and URL that share() always sends, joined with "|" so they compare against
     * three fields passed to join().
     */
    private static final String SHARED = "标题|说明|http://x.example/1";
    /**
     * Gives the shadows for popup windows and started services, plus the clipboard, package
     * manager and database used below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    private String page;
    private WebViewActivity a;
    private WebView view;
    private ShadowWebView web;

    @Before
    public void setUp() throws Exception {
        server = TestStubs.startServer();
        server.addUser("u1", "张老师", "zhang", "pw", "13800000000", "zhang@example.com");
        // Serves the bundled share icon at /icon.png, so tests have a real image URL for quick
        // buttons and share thumbnails.
        server.files.put("/icon.png", Files.readAllBytes(Paths.get("src/main/res/raw/share_icon.png")));
        // u1 must be added before login; later checks expect "u1" in request headers and in posted
        // shares.
        TestStubs.login(server, "u1");
        page = server.url() + "/page.htm";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A throwaway Activity is the caller, so showWebViewPageByUrl builds the real launch intent;
     * that intent is then used to create WebViewActivity. A null navigation puts a null config
     * under PARAM_NAVIGATION_SETTINGS.
     */
    private void open(String url, WebSettingConfig navigation) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putSerializable(WebViewActivity.PARAM_NAVIGATION_SETTINGS, navigation);
        WebViewActivity.showWebViewPageByUrl(from, url, extras, true);
        a = Robolectric.buildActivity(WebViewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        view = (WebView) a.findViewById(R.id.webView);
        web = shadowOf(view);
    }

    private JsInterface js() {
        // The page reaches the activity under the name "androidInterface"; if nothing is
        // registered under it, js() returns null and the next call throws.
        return (JsInterface) web.getJavascriptInterface("androidInterface");
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so UI changes that a JS interface call posts
        // are applied before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page asks for a share (as SHARED); returns the menu it opened. */
    private View share(String icon, int type, String innerTypes) {
        // Only the icon, type and innerTypes vary; the text always matches SHARED. The popup must
        // already be showing after one idle().
        js().sendShare(icon, "标题", "说明", "http://x.example/1", type, innerTypes);
        idle();
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /**
     * Each id must be exactly VISIBLE when shown and GONE otherwise, so a view left INVISIBLE
     * fails both ways.
     */
    private static void assertShown(View parent, boolean shown, int... ids) {
        for (int id : ids) {
            assertEquals(shown ? View.VISIBLE : View.GONE, parent.findViewById(id).getVisibility());
        }
    }

    /** Clicks the view; returns what it started: the screen's class (or the URI viewed) and the given extras. */
    private String click(View parent, int id, String... extras) {
        parent.findViewById(id).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        StringBuilder text = new StringBuilder(intent.getComponent() == null ? intent.getDataString() : intent.getComponent().getClassName());
        for (String extra : extras) {
            text.append("|").append(intent.getStringExtra(extra));
        }
        return text.toString();
    }

    /**
     * The separator goes only between parts: join("a", 4) is "a|4", and null parts appear as
     * "null".
     */
    private static String join(Object... parts) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            text.append(text.length() == 0 ? "" : "|").append(part);
        }
        return text.toString();
    }

    /**
     * Gives "barColour|titleTextColour" as ints. The frameHead background must be a ColorDrawable,
     * or the cast throws.
     */
    private String colours() {
        return join(((ColorDrawable) a.findViewById(R.id.frameHead).getBackground()).getColor(),
                ((TextView) a.findViewById(R.id.title)).getCurrentTextColor());
    }

    @Test
    public void pageSharedToLearningCircleReachesServer() throws Exception {
        open(page, null);
        click(share("", 0, "1,2,3,4"), R.id.learning_circle);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.saySomething)).setText(" 值得一读 ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Moves the main looper clock 800 ms ahead, so work scheduled with a delay after
        // confirming runs before the started service is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Intent intent = shadowOf(app).getNextStartedService();
        // Robolectric only records started services, so the intent is run through a built
        // IntentService to make the request.
        Robolectric.buildIntentService(LearningShareService.class, intent).create().startCommand(0, 1);
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> post = server.learningPosts.get(0);
        // The cover picture is empty because share() was given an empty icon.
        assertEquals(join("u1", "值得一读", SHARED, "", 4), join(post.get("userId"), post.get("words"), post.get("webTitle"),
                post.get("webRemark"), post.get("webUrl"), post.get("webCoverPic"), post.get("shareType")));
        server.stop();
        // Replays the identical intent after stopping the server, so only the network outcome
        // differs from the first run.
        Robolectric.buildIntentService(LearningShareService.class, intent).create().startCommand(0, 2);
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("分享失败："));
    }

    @Test
    public void openingNeedsUrlAndSetsSchemeColoursHeaderAndBack() {
        open(null, null);
        assertEquals("请求地址为空", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        open("x.example/a?wktc=FF0000", null);
        assertEquals("http://x.example/a?wktc=FF0000", web.getLastLoadedUrl());
        assertEquals(join(Color.RED, Color.WHITE), colours());
        Map<String, String> header = web.getLastAdditionalHttpHeaders();
        // Each load carries the app version, the fixed app name and the logged-in user id as
        // headers.
        assertEquals(join(AppConstants.appVersion, "ucan", "u1"), join(header.get("wkver"), header.get("app"), header.get("userId")));
        assertTrue(view.getSettings().getUserAgentString().endsWith("_weike"));

        WebSettingConfig config = new WebSettingConfig();
        config.setBarColor("ffffff");
        config.setCustomBack(true);
        open("https://x.example/b", config);
        assertEquals("https://x.example/b", web.getLastLoadedUrl());
        assertEquals(join(Color.WHITE, a.getColor(R.color.text_dark)), colours());
        web.setCanGoBack(true);
        a.onBackPressed();
        assertEquals("javascript:wkGoBack();", web.getLastLoadedUrl());
        assertFalse(web.getGoBackInvocations() > 0 || a.isFinishing());
    }

    @Test
    public void navigationWhiteListTitlesAndBack() {
        open("http://x.example/", null);
        // With a page opened on x.example, an ads.example request is not intercepted at all.
        assertNull(web.getWebViewClient().shouldInterceptRequest(view, "http://ads.example/a.js"));
        open(page, null);
        WebViewClient client = web.getWebViewClient();
        assertNull(client.shouldInterceptRequest(view, server.url() + "/a.js"));
        // From the server's page, its own script passes (null), while the ads.example request gets
        // a response with no data.
        assertNull(client.shouldInterceptRequest(view, "http://ads.example/a.js").getData());

        assertTrue(client.shouldOverrideUrlLoading(view, "tel:10086"));
        assertEquals(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:10086")).toUri(0), shadowOf(a).getNextStartedActivity().toUri(0));
        // The bridge's queue URL is not navigated; the client answers by asking the bridge for its
        // queued messages.
        client.shouldOverrideUrlLoading(view, "weikescheme://__WEIKEJB_QUEUE_MESSAGE__");
        assertEquals("javascript:WeikeJSBridge.fetchQueue();", web.getLastLoadedUrl());

        TextView title = (TextView) a.findViewById(R.id.title);
        web.pushEntryToHistory("http://x.example/2");
        web.getWebChromeClient().onReceivedTitle(view, "第二页");
        web.pushEntryToHistory("http://x.example/3");
        web.getWebChromeClient().onReceivedTitle(view, "第三页");
        assertEquals("第三页", title.getText().toString());
        // Without customBack, back with history calls goBack once.
        a.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        // Finishing the load of entry 2 brings back the title received for it, and injects script
        // mentioning WeikeJSBridge.
        client.onPageFinished(view, "http://x.example/2");
        assertEquals("第二页", title.getText().toString());
        assertTrue(web.getLastLoadedUrl().matches("(?s)javascript:.*WeikeJSBridge.*"));
        web.setCanGoBack(false);
        // With no history left, back finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** The quick button is drawn beside the more button, not under it. */
    private void assertLeftOfMore(int id) {
        // Positive widths show both buttons were laid out and visible; the right edge at or before
        // more's left edge means they do not overlap.
        View quick = a.findViewById(id), more = a.findViewById(R.id.moreImage);
        assertTrue(quick.getWidth() > 0 && more.getWidth() > 0 && quick.getRight() <= more.getLeft());
    }

    @Test
    public void titleBarButtonsCallPageAndMoreMenu() throws Exception {
        FileUtils.deleteFileOrDirectoryQuietly(new File(WebViewActivity.SHARE_ICON_PATH).getParent()); // as on a fresh install
        open(page, null);
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/share_icon.png")),
                Files.readAllBytes(Paths.get(WebViewActivity.SHARE_ICON_PATH)));
        View bar = a.findViewById(R.id.frameHead);
        // With no icon, the label "收藏这篇文章吧" (7 characters) is shown on rightBtn as "收藏这篇文章", its
        // first 6. A click calls the named page function.
        js().setQuickBtn("", "收藏这篇文章吧", "onFav");
        idle();
        assertEquals("收藏这篇文章", ((TextView) a.findViewById(R.id.rightBtn)).getText().toString());
        assertShown(bar, true, R.id.rightBtn);
        assertLeftOfMore(R.id.rightBtn);
        click(bar, R.id.rightBtn);
        assertEquals("javascript:onFav();", web.getLastLoadedUrl());
        view.loadUrl(page); // Robolectric's WebView gives a javascript: call as the page's address
        // With an icon URL and no text, rightBtn is hidden and the icon area takes its place. The
        // icon downloads in the background, hence the waitFor on its background.
        js().setQuickBtn(server.url() + "/icon.png", "", "onIcon");
        idle();
        assertShown(bar, false, R.id.rightBtn);
        assertLeftOfMore(R.id.quickBtnArea);
        a.findViewById(R.id.quickBtnArea).performClick();
        assertEquals("javascript:onIcon();", web.getLastLoadedUrl());
        waitFor(() -> a.findViewById(R.id.quickBtn).getBackground() != null);
        // Following a link is handled by reloading with the headers, and both quick buttons are
        // cleared for the new page.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, page));
        assertEquals(join(page, "u1"), join(web.getLastLoadedUrl(), web.getLastAdditionalHttpHeaders().get("userId")));
        assertShown(bar, false, R.id.rightBtn, R.id.quickBtnArea);

        // Without a prior share request, the more menu shows only the other options.
        a.findViewById(R.id.moreImage).performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        assertShown(menu, true, R.id.other_option);
        assertShown(menu, false, R.id.share_area);
        click(menu, R.id.refresh);
        assertEquals(1, web.getReloadInvocations());
        click(menu, R.id.copy);
        assertEquals(page, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // open_browser starts a view intent whose data is the current page URL.
        assertEquals(page, click(menu, R.id.open_browser));
    }

    @Test
    public void shareMenuFollowsTypesAndRole() {
        open(page, null);
        View menu = share("", 1, "[\"1\",\"2\"]");
        assertShown(menu, true, R.id.inner_share, R.id.forward, R.id.class_circle);
        assertShown(menu, false, R.id.out_share, R.id.circle_share, R.id.learning_circle, R.id.weixin_friend, R.id.moment);
        menu = share("", 2, "1,2,3,4");
        assertShown(menu, true, R.id.out_share, R.id.qq_friend, R.id.qq_zone);
        assertShown(menu, false, R.id.inner_share);
        assertShown(share("", 0, ""), false, R.id.inner_share);

        // The logged-in user's role is changed and a fresh activity opened before sharing again.
        AppApplication.getLoginedUser().setUserType(UserType.PARENT);
        open(page, null);
        menu = share("", 0, "2,3");
        assertShown(menu, true, R.id.inner_share, R.id.out_share, R.id.circle_share);
        assertShown(menu, false, R.id.class_circle, R.id.forward, R.id.learning_circle);

        // a third-party page that a link leads to gets no share menu
        shadowOf(app).getLatestPopupWindow().dismiss();
        // The link leads to x.example, off the server that served the opened page.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "http://x.example/");
        js().sendShare("", "标题", "说明", "http://x.example/1", 0, "1");
        idle();
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void eachShareEntryHandsOverThePage() throws Exception {
        // Installing a package named com.tencent.mm makes the WeChat entries appear in the menu.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        String icon = server.url() + "/icon.png";
        open(page, null);
        View menu = share(icon, 0, "1,2,3,4");
        assertShown(menu, true, R.id.weixin_friend, R.id.moment);
        // The icon is cached under IMAGE_PATH_TEMP with the MD5 of its URL as the name. Waiting
        // for the file ensures the WeChat thumbnail below is not empty.
        waitFor(() -> new File(Constants.IMAGE_PATH_TEMP + SecurityUtils.encodeByMD5(icon)).exists());

        click(menu, R.id.qq_friend);
        Bundle qq = WebViewActivity.mTencent.getLastShareToQQ();
        assertEquals(join(SHARED, icon), join(qq.getString("title"), qq.getString("summary"), qq.getString("targetUrl"), qq.getString("imageUrl")));
        click(menu, R.id.qq_zone);
        qq = WebViewActivity.mTencent.getLastShareToQzone();
        // Qzone gets the title and the icon as a one-item URL list.
        assertEquals(join("标题", "[" + icon + "]"), join(qq.getString("title"), qq.getStringArrayList("imageUrl")));
        for (int id : new int[] { R.id.weixin_friend, R.id.moment }) {
            click(menu, id);
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastSentReq();
            // Moments uses the timeline scene; the friend entry uses the session scene.
            assertEquals(join(SHARED, id == R.id.moment ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession),
                    join(req.message.title, req.message.description, ((WXWebpageObject) req.message.mediaObject).webpageUrl, req.scene));
            assertTrue(req.message.thumbData.length > 0);
        }

        // Forwarding passes this message id to ForwordActivity, and the page is saved as a row
        // with that id in msg_detail_temp.
        String msgId = "99999999999999999999999999999999";
        assertEquals(join(ForwordActivity.class.getName(), msgId), click(menu, R.id.forward, ForwordActivity.PARAM_MSGID));
        assertEquals(join(SHARED, icon), DatabaseUtils.stringForQuery(app.openOrCreateDatabase("weike.db", 0, null), "SELECT contentExtOne"
                + " || '|' || contentExtFive || '|' || content || '|' || contentExt FROM msg_detail_temp WHERE id = ?", new String[] { msgId }));
        for (int id : new int[] { R.id.class_circle, R.id.circle_share }) {
            Class<?> screen = id == R.id.class_circle ? SendShareToClassActivity.class : ShareToChoseCircleActivity.class;
            assertEquals(join(screen.getName(), SHARED, icon), click(menu, id, "shareTitle", "shareRemark", "targetUrl", "shareUrl"));
        }

        // Without an icon, QQ gets a fixed default image URL.
        click(share("", 0, "1,2,3,4"), R.id.qq_friend);
        assertEquals("http://files.example//common/share_icon.png", WebViewActivity.mTencent.getLastShareToQQ().getString("imageUrl"));
    }

    @Test
    public void fileChooserHandsBackPickedFileOrPhoto() throws Exception {
        // Below R Android has the media provider (missing here) turn a file:// camera output into content://.
        app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
        open(page, null);
        WebChromeClient chrome = web.getWebChromeClient();
        // This openFileChooser signature is reached by reflection on the client's own class.
        Method choose = chrome.getClass().getMethod("openFileChooser", ValueCallback.class, String.class);
        choose.setAccessible(true);
        List<Uri> got = new ArrayList<>();
        Uri picked = Uri.parse("content://media/1");
        Intent[] results = { new Intent().setData(picked), null, null };
        for (int i = 0; i < 3; i++) {
            choose.invoke(chrome, (ValueCallback<Uri>) got::add, "image/*");
            ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
            // The first initial intent in the chooser is the camera capture, carrying the output
            // URI expected in round 1.
            Intent photo = (Intent) request.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
            Uri output = photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertEquals(join(555, "image/*", MediaStore.ACTION_IMAGE_CAPTURE), join(request.requestCode,
                    ((Intent) request.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType(), photo.getAction()));
            // Reuses the chooser intent so the result matches the pending request code 555.
            shadowOf(a).receiveResult(request.intent, i < 2 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, results[i]);
            assertEquals(i == 0 ? picked : i == 1 ? output : null, got.get(i));
        }
    }
}
