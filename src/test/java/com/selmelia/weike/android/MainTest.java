/*
 * Robolectric tests of the splash activity Main. Each test builds Main with a chosen intent and
 * permission state, advances the main looper and reads which activity it started next. Saved login
 * state is arranged through the same DAO and preference stores Main reads, with app.code holding
 * the version of the last run. The update tests run a network login against a local AppServer and
 * wait with TestStubs.waitFor. The build area is forced through reflection and reset in finally.
 */
package com.selmelia.weike.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.weike.android.activity.GatewayActivity;
import com.selmelia.weike.android.activity.LoginActivity;
import com.selmelia.weike.android.db.DBManager;
import com.selmelia.weike.android.entity.LoginUser;
import com.selmelia.weike.android.entity.LoginedUser;
import com.selmelia.weike.android.enums.AreaTypeEnum;
import com.selmelia.weike.android.tabfragment.MainActivity;
import com.selmelia.weike.android.util.AreaPackageConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.imageio.ImageIO;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * These are the three permissions Main asks for; the missing-permission test expects exactly
     * this many in the request.
     */
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};
    /**
     * This is the toast text the tests expect when a saved user has no site config.
     */
    private static final String EXPIRED = "本地用户资料过期，请重新登录";
    private final Application app = RuntimeEnvironment.getApplication();

    private Main start(Intent intent) {
        // Permissions are granted before setup, which is the state the timer tests need.
        shadowOf(app).grantPermissions(PERMS);
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }

    /** The screen Main opened once its 2 s are over, or null (the system's permission request skipped). */
    private static String next(Main main) {
        // 2100 ms clears the 2 s delay with 100 ms to spare, and idleFor runs every task that
        // falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(main).getNextStartedActivity();
        // Started intents without a component are skipped, so only an explicit screen counts.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(main).getNextStartedActivity();
        }
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Saves the login account as the app's login does; version is the app.code of the last run. */
    private void saveUser(String username, String password, boolean autoLogin, int version) {
        LoginUser user = new LoginUser();
        user.setRegion(AreaPackageConfig.getDefaultRegion());
        user.setUsername(username);
        user.setPassword(password);
        user.setAutoLogin(autoLogin);
        // Writes the account row for the default region, which is the row saved() reads back.
        DBManager.getLoginUserDaoAdapter().modifyLoginUser(user);
        // The value is stored under app.code, the version key that the tests expect Main to
        // compare and then overwrite.
        PreferenceModel.instance(app).saveSystemProperties("app.code", version, Types.INTEGER);
    }

    private static LoginUser saved() {
        return DBManager.getLoginUserDaoAdapter().getLoginUser(AreaPackageConfig.getDefaultRegion());
    }

    private int appCode() {
        return (Integer) PreferenceModel.instance(app).getSystemProperties("app.code", 0, Types.INTEGER);
    }

    private static int imageWidth(Main main) {
        // The intrinsic width shows which image is displayed: 36 for the default and 20 for the
        // test PNG.
        return ((ImageView) main.findViewById(R.id.mainImage)).getDrawable().getIntrinsicWidth();
    }

    @Test
    public void firstLaunchWithoutSavedUserOpensGatewayAfterTwoSeconds() {
        Main main = start(new Intent(Intent.ACTION_VIEW, Uri.parse("weike://open?id=7")));

        // These calls bound the timer: nothing has started at 1900 ms, and the gateway has started
        // once 2100 ms have passed in total.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GatewayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(122, appCode());
        // Main stores the launch intent's data URI, as given, under forword_uri.
        assertEquals("weike://open?id=7", PreferenceModel.instance(main).getSystemProperties("forword_uri", "", Types.STRING));
        assertEquals(36, imageWidth(main)); // no start image: welcome_ucan
    }

    @Test
    public void jilinBuildWithoutSavedUserOpensLogin() throws Exception {
        // Sets the area directly through the private static field.
        Field area = AreaPackageConfig.class.getDeclaredField("currentEnum"); // the build's area (R.string.areaType)
        area.setAccessible(true);
        area.set(null, AreaTypeEnum.JILIN);
        try {
            assertEquals(LoginActivity.class.getName(), next(start(null)));
        } finally {
            // The field is reset even on failure so later tests do not inherit the forced area.
            area.set(null, null);
        }
    }

    @Test
    public void missingPermissionsAreAskedForAndTheAnswerDecides() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Without granted permissions, Main requests all three under request code 999 and starts
        // nothing while waiting.
        assertEquals(999, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);
        assertNull(next(main));
        // Empty result arrays, as when the request is interrupted, make Main ask again with a new
        // request.
        main.onRequestPermissionsResult(999, new String[0], new int[0]); // interrupted: asked again
        assertNotSame(request, shadowOf(main).getLastRequestedPermission());
        shadowOf(app).grantPermissions(PERMS);
        // With all three granted, the flow continues to the gateway.
        main.onRequestPermissionsResult(999, PERMS, new int[] {0, 0, 0});
        assertEquals(GatewayActivity.class.getName(), next(main));

        shadowOf(app).denyPermissions(PERMS);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMS[0], true);
        main = Robolectric.buildActivity(Main.class).setup().get();
        // The first permission is denied while the system would show a rationale, so Main shows a
        // toast, finishes and opens no next screen.
        main.onRequestPermissionsResult(999, PERMS, new int[] {-1, 0, 0});
        assertEquals("不开启SD卡读写权限将无法使用微课", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertNull(next(main));

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMS[0], false);
        main = Robolectric.buildActivity(Main.class).setup().get();
        // All are denied with no rationale, so Main shows a dialog pointing to the app settings
        // and finishes only after its positive button.
        main.onRequestPermissionsResult(999, PERMS, new int[] {-1, -1, -1});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("请在设置-应用中将微课的SD卡读写权限开启"));
        assertFalse(main.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertNull(next(main));
    }

    @Test
    public void startImageOfTheCurrentTimeIsLoadedAndAFailedOneLeavesTheDefault() throws Exception {
        AppServer server = TestStubs.startServer();
        long now = System.currentTimeMillis();
        // Adds an entry valid from one minute ago to one minute ahead, whose URL the server cannot
        // serve.
        DBManager.getStartDataDaoAdapter().addStartData(server.url() + "/missing.png", now - 60000, now + 60000);
        shadowOf(app).grantPermissions(PERMS);
        Main main = Robolectric.buildActivity(Main.class).create().get();
        ImageView image = main.findViewById(R.id.mainImage);
        Drawable first = image.getDrawable();
        // Waits for the load attempt to change the drawable, then expects the default width,
        // showing that the failed load fell back to it.
        TestStubs.waitFor(() -> image.getDrawable() != first);
        assertEquals(36, imageWidth(main));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Builds a 20x10 PNG that the server serves at /start.png.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        server.files.put("/start.png", png.toByteArray());
        DBManager.getStartDataDaoAdapter().addStartData(server.url() + "/start.png", now - 30000, now + 60000);
        // This entry ended 80 s ago. With two current entries present, the test expects the
        // 20-pixel image from the entry that started 30 s ago.
        DBManager.getStartDataDaoAdapter().addStartData(server.url() + "/old.png", now - 90000, now - 80000);
        Main second = start(null);
        TestStubs.waitFor(() -> imageWidth(second) == 20);
        server.stop();
    }

    @Test
    public void savedUserOfTheSameVersionFollowsAutoLoginAndSiteConfig() throws Exception {
        AppServer server = TestStubs.startServer();
        server.addUser("u1", "张老师", "zhang", "123456", "13800000000", "zhang@example.com");
        LoginedUser user = TestStubs.login(server, "u1");
        // The stored version matches the current one, and auto-login is on.
        saveUser("zhang", "123456", true, 122);
        Main main = start(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The intent to MainActivity carries is_sync_verify set to true.
        assertTrue(next.getBooleanExtra("is_sync_verify", false));

        // With the site config cleared on the logged-in user, Main sends the user to login and
        // shows the expired-data toast.
        user.setWebsiteConfig(null);
        AppApplication.setLoginedUser(user);
        assertEquals(LoginActivity.class.getName(), next(start(null)));
        assertEquals(EXPIRED, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // With auto-login off, Main opens the login screen with no toast, and app.code stays 122.
        saveUser("zhang", "123456", false, 122);
        assertEquals(LoginActivity.class.getName(), next(start(null)));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(122, appCode());
        server.stop();
    }

    @Test
    public void updateFromBelow122LogsInAgainWithTheSavedUser() throws Exception {
        AppServer server = TestStubs.startServer();
        server.addUser("u1", "张老师", "zhang", "123456", "13800000000", "zhang@example.com");
        TestStubs.login(server, "u1");
        // Stored version 121 is below 122, so Main logs in again over the network; this completes
        // asynchronously, hence waitFor.
        saveUser("zhang", "123456", false, 121);
        Main main = start(null);
        TestStubs.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A successful login turns auto-login on and takes the ticket issued by the server.
        assertTrue(saved().isAutoLogin());
        assertEquals(server.users.get("u1").getString("ticket"), AppApplication.getLoginedUser().getTicket());
        assertEquals(122, appCode());

        // A wrong password leads to the login screen and turns auto-login off; app.code is still
        // updated.
        saveUser("zhang", "wrong", true, 121);
        Main failed = start(null);
        TestStubs.waitFor(() -> shadowOf(failed).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
        assertFalse(saved().isAutoLogin());
        assertEquals(122, appCode());
        server.stop();
    }

    @Test
    public void updateNeedingNoLoginChecksTheSiteConfig() throws Exception {
        AppServer server = TestStubs.startServer();
        server.addUser("u1", "张老师", "zhang", "123456", "13800000000", "zhang@example.com");
        LoginedUser user = TestStubs.login(server, "u1");
        // The installed version is raised to 130 while 125 is stored, an update the test expects
        // to need no new login.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 130;
        saveUser("zhang", "123456", false, 125);
        // Even with auto-login off, this update goes straight to MainActivity and stores 130.
        assertEquals(MainActivity.class.getName(), next(start(null)));
        assertEquals(130, appCode());

        user.setWebsiteConfig(null);
        AppApplication.setLoginedUser(user);
        saveUser("zhang", "123456", true, 125);
        // A missing site config still sends the user to login with the expired-data toast, even
        // with auto-login on.
        assertEquals(LoginActivity.class.getName(), next(start(null)));
        assertEquals(EXPIRED, ShadowToast.getTextOfLatestToast());
        server.stop();
    }

    @Test
    public void backHomeAndVolumeKeysDoNothing() {
        Main main = start(null);
        for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_VOLUME_UP,
                KeyEvent.KEYCODE_VOLUME_DOWN}) {
            // Main consumes each key-down.
            assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // The keys neither close Main nor stop its timer from opening the gateway.
        assertFalse(main.isFinishing());
        assertEquals(GatewayActivity.class.getName(), next(main));
    }
}
