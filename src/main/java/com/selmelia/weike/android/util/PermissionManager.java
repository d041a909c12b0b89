/*
 * Checks and requests Android runtime permissions and handles the user's answer. checkPermission
 * uses the normal self-permission check, and on devices that DeviceUtils.isMiui() reports it also
 * requires an AppOps check. The request helpers return true when the permission is already
 * granted. Otherwise they start a request and return false, and the result arrives later in
 * doOnRequestPermissionsResult, which calls onGranted or onDenied on a BaseActivity.
 */
package com.selmelia.weike.android.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;

import com.selmelia.weike.android.activity.BaseActivity;
import com.selmelia.weike.android.util.alterdialog.CommonDialogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Android 6.0权限管理类
 */
public class PermissionManager{
	/**
	 * Only the four permissions listed here can pass checkForMIUI, so on those devices
	 * checkPermission reports false for any other permission.
	 */
	private static final Map<String, Integer> permissionMap = new HashMap<String, Integer>();

	static {
		// MIUI 下权限名对应的 AppOps 操作码
        permissionMap.put("android.permission.CAMERA", 26);
        permissionMap.put("android.permission.RECORD_AUDIO", 27);
        permissionMap.put("android.permission.READ_CONTACTS", 4);  //read contacts
        permissionMap.put("android.permission.WRITE_EXTERNAL_STORAGE", 60);
	}

	/**
	 * Reads the AppOps state by reflection on checkOp. Returns false for a permission missing from
	 * permissionMap or when the call throws; otherwise true only when checkOp returns 0
	 * (MODE_ALLOWED).
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean checkForMIUI(Context context, String permission) {
		boolean granted = false;
		Integer op = permissionMap.get(permission);
		if (op == null) {
			//存在未知权限名
		} else {
			AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			try {
				Class managerClass = manager.getClass();
				Method method = managerClass.getDeclaredMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
				// Outside a binder call, Binder.getCallingUid() returns this process's own uid, so
				// the app's own op state is checked.
				int mode = (int)method.invoke(manager, op,Binder.getCallingUid(),context.getPackageName()); //0为权限开启，其他（忽略、出错、默认）为未开启
				granted = mode == AppOpsManager.MODE_ALLOWED;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return granted;
	}

	/**
	 * 判断是否有某个权限
	 *
	 * @param permission: 权限名称
	 * @return 是否被允许
	 */
	public static boolean checkPermission(Context context, String permission) {
		boolean granted = false;
		//兼容MIUI：AppOps 和运行时权限都允许才算有权限
		if (DeviceUtils.isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			granted = checkForMIUI(context,permission)
					&& PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
		}else {
			int result = PermissionChecker.checkSelfPermission(context, permission);
			granted = result == PackageManager.PERMISSION_GRANTED;
		}
		return granted;
	}

	/**
	 * 录音权限申请
	 */
	public final static int REQUEST_RECORD_AUDIO = 1;
	/**
	 * Returns true at once when recording is allowed. Otherwise it asks for the permission under
	 * REQUEST_RECORD_AUDIO and returns false, and the answer arrives later through
	 * onRequestPermissionsResult.
	 */
	public static boolean recordPermission(Activity context){
		String record_aduio_per = Manifest.permission.RECORD_AUDIO;
		boolean granted = true;
		if (!checkPermission(context,record_aduio_per)){
			ActivityCompat.requestPermissions(context, new String[]{record_aduio_per}, REQUEST_RECORD_AUDIO);
			granted = false;
		}
		return granted;
	}

	/**
	 * 通讯录权限申请
	 */
	public final static int REQUEST_READ_CONTACTS = 2;
	/**
	 * Same pattern as recordPermission, using REQUEST_READ_CONTACTS.
	 */
	public static boolean contactsPermission(Activity context){
		String read_contacts_per = Manifest.permission.READ_CONTACTS;
		boolean granted = true;
		if (!checkPermission(context,read_contacts_per)){
			ActivityCompat.requestPermissions(context, new String[]{read_contacts_per}, REQUEST_READ_CONTACTS);
			granted = false;
		}
		return granted;
	}

	/**
	 * 最初使用的权限申请
	 */
	public final static int REQUEST_MULTI_PERMISSION = 999;
	public final static String[] necessaryPer = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,  //写文件，缓存文件
			Manifest.permission.CAMERA,  //用于拍照
			Manifest.permission.RECORD_AUDIO,  //录音
	};
	/**
	 * Unlike the helpers above, this checks only with PermissionChecker, skipping the AppOps
	 * check. It asks for every missing permission in one request under REQUEST_MULTI_PERMISSION.
	 */
	public static boolean requestNecessaryPermission(Activity context){
		List<String> permissions = new ArrayList<String>();
		for (String per:necessaryPer){
			int result = PermissionChecker.checkSelfPermission(context, per);
			if (result != PackageManager.PERMISSION_GRANTED){
				permissions.add(per);
			}
		}
		boolean granted = true;
		if (permissions.size() > 0){
			// From API 23 the activity's own requestPermissions is called; below that,
			// ActivityCompat is used.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				context.requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_MULTI_PERMISSION);
			}else {
				ActivityCompat.requestPermissions(context, permissions.toArray(new String[permissions.size()]), REQUEST_MULTI_PERMISSION);
			}
			granted = false;
		}
		return granted;
	}

	/**
	 * 各个模块的对待权限申请拒绝的响应
	 *
	 * onRequestPermissionsResult中调用：申请权限被弹框被拒绝，可以再次弹框，必须再次显示弹框的情况调用
	 *
	 * @param requestCode:用于区分各类权限
	 * @param grantResults:允许情况的集合
	 */
	public static void doOnRequestPermissionsResult(int requestCode, final String[] permissions,
													int[] grantResults, final BaseActivity baseActivity){
		// Only the first permission and first result are examined, so in a multi-permission
		// request the others are ignored. An empty result array, as when the request is cancelled,
		// does nothing.
		String permissionTip = "";
		switch (requestCode) {
			case REQUEST_RECORD_AUDIO:  //录音
				permissionTip = "不授权录音权限将无法正常使用改模块";
				break;
			//暂时使用默认 REQUEST_READ_CONTACTS
			default:
				permissionTip = "不授权将无法正常使用改模块";

		}
		if (grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				baseActivity.onGranted();
			}else if (!ActivityCompat.shouldShowRequestPermissionRationale(baseActivity, permissions[0])) {
				// The system will no longer prompt for this permission, so a dialog explains the
				// loss. OK closes the activity and Cancel only dismisses the dialog. onDenied is
				// called at once in either case, without waiting for the choice.
				CommonDialogUtils.show(baseActivity, permissionTip, null,
						"确定", new CommonDialogUtils.OkOnclickListner() {
							@Override
							public void onClick(View view, DialogInterface dialog, int which) {
								dialog.dismiss();
								baseActivity.finish();
							}
						}, "取消", new CommonDialogUtils.CancelOnclickListner() {
							@Override
							public void onClick(View view, DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, "", null);
				baseActivity.onDenied(permissions[0]);
			}else {
				// The user can still be asked again, so only onDenied is reported.
				baseActivity.onDenied(permissions[0]);
			}
		}
	}
}
