/*
 * Tests PermissionManager's static check, request and result helpers against a Robolectric
 * activity, Probe, that records which callback ran. Off MIUI, checkPermission follows the runtime
 * grants set on the ShadowActivity. Once the MIUI version property is overridden, AppOps modes
 * also decide the answer. Requests are read back from the shadow's last permission request. The
 * @After hook clears the cached MIUI flag in DeviceUtils so that detection from one test does not
 * carry into the next.
 */
package com.selmelia.weike.android.util;

import static android.Manifest.permission.*;
import static com.selmelia.weike.android.util.PermissionManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.os.Looper;
import android.os.Process;

import com.selmelia.weike.android.activity.BaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    /**
     * Records "granted" from onGranted, or the name of the denied permission from onDenied.
     */
    public static class Probe extends BaseActivity {
        String result;

        @Override public void onGranted() { result = "granted"; }

        @Override public void onDenied(String permission) { result = permission; }
    }

    /**
     * JUnit makes a new test instance for each test, so each test gets a freshly set-up activity
     * with no grants.
     */
    private final Probe activity = Robolectric.buildActivity(Probe.class).setup().get();
    private final ShadowActivity shadow = shadowOf(activity);

    @After
    public void forgetMiui() {
        // Clearing the static "miui" field makes DeviceUtils detect MIUI again on the next check.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "miui", null);
    }

    private void assertRequested(int code, String... permissions) {
        // This is null when no request was made, which lets the tests assert that granted
        // permissions trigger no request.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
    }

    @Test
    public void checkPermissionReadsTheRuntimeGrantOffMiui() {
        shadow.grantPermissions(CAMERA);
        assertTrue(checkPermission(activity, CAMERA));
        assertFalse(checkPermission(activity, RECORD_AUDIO));
    }

    @Test
    public void checkPermissionReadsAppOpsOnMiui() {
        // Clears the cached flag before overriding the property, so the check re-detects MIUI with
        // "V12".
        forgetMiui();
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        shadow.grantPermissions(RECORD_AUDIO, CAMERA);
        assertTrue(checkPermission(activity, RECORD_AUDIO));
        assertFalse(checkPermission(activity, READ_PHONE_STATE));
        assertFalse(checkPermission(activity, WRITE_EXTERNAL_STORAGE)); // AppOps allows, the runtime grant is missing
        // After this AppOps change the camera check reports false, even though the runtime grant
        // made above is still in place.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(26, Process.myUid(), activity.getPackageName(),
                AppOpsManager.MODE_DEFAULT);
        assertFalse(checkPermission(activity, CAMERA));
    }

    @Test
    public void recordAndContactsPermissionRequestOnlyWhatIsMissing() {
        shadow.grantPermissions(RECORD_AUDIO);
        // With the permission already granted, the call returns true and makes no request.
        assertTrue(recordPermission(activity));
        assertNull(shadow.getLastRequestedPermission());
        // A missing permission returns false and requests only that permission with its own
        // request code.
        assertFalse(contactsPermission(activity));
        assertRequested(REQUEST_READ_CONTACTS, READ_CONTACTS);
        shadow.denyPermissions(RECORD_AUDIO);
        assertFalse(recordPermission(activity));
        assertRequested(REQUEST_RECORD_AUDIO, RECORD_AUDIO);
    }

    @Test
    public void requestNecessaryPermissionAsksForTheMissingOnesTogether() {
        shadow.grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA, RECORD_AUDIO);
        assertTrue(requestNecessaryPermission(activity));
        assertNull(shadow.getLastRequestedPermission());
        shadow.denyPermissions(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        // Only the two missing permissions are asked for, together in one request, in the order
        // shown.
        assertFalse(requestNecessaryPermission(activity));
        assertRequested(REQUEST_MULTI_PERMISSION, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
    }

    @Test
    public void resultCallsOnGrantedOrOnDeniedWithADialogWhenItMayNotAskAgain() {
        // Grant result 0 means granted, so onGranted runs.
        doOnRequestPermissionsResult(1, new String[] {RECORD_AUDIO}, new int[] {0}, activity);
        assertEquals("granted", activity.result);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CONTACTS, true);
        // When a rationale may still be shown, only onDenied runs and no dialog appears.
        doOnRequestPermissionsResult(2, new String[] {READ_CONTACTS}, new int[] {-1}, activity);
        assertEquals(READ_CONTACTS, activity.result);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With no rationale set for RECORD_AUDIO, the denial also opens a dialog, and its positive
        // button finishes the activity.
        doOnRequestPermissionsResult(1, new String[] {RECORD_AUDIO}, new int[] {-1}, activity);
        assertEquals(RECORD_AUDIO, activity.result);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("不授权录音权限将无法正常使用改模块", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread work before the finish check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
