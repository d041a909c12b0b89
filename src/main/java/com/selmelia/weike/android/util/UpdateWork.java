/*
 * Handles upgrade bookkeeping from the version code of the previous run. onUpdate compares it with
 * the installed version code and deletes two temporary folders when they differ. checkReLogin
 * decides from both codes whether the upgrade crosses RELOGIN_VERSION_CODE.
 */
package com.selmelia.weike.android.util;

import android.content.Context;

import com.selmelia.weike.android.common.Constants;

/**
 * 版本升级时的处理：启动页在保存新版本号之前调用，传入上一次运行的版本号（首次安装为 0）
 */
public class UpdateWork {

    private static final String TAG = "UpdateWork";

    /**
     * 从低于此版本号的版本升级到此版本或更高版本时，必须重新联网登录一次（本地保存的登录信息不再可用）
     */
    public static final int RELOGIN_VERSION_CODE = 122;

    /**
     * 版本号变化（覆盖安装）时清理旧版本留下的临时文件；首次安装或版本未变时什么也不做
     *
     * @param lastVersion 上一次运行的版本号，首次运行为 0
     */
    public static void onUpdate(int lastVersion, Context context) {
        int currentVersion = DeviceUtils.getAppVersionCode(context);
        // A value of 0 or less means a first install, so nothing is deleted then, and nothing is
        // deleted when the version is unchanged.
        if (lastVersion <= 0 || lastVersion == currentVersion) {
            return;
        }
        LogUtils.info(TAG, "app updated from " + lastVersion + " to " + currentVersion);
        FileUtils.deleteFileOrDirectoryQuietly(Constants.IMAGE_PATH_TEMP);
        FileUtils.deleteFileOrDirectoryQuietly(Constants.GROUP_PORTRAIT_PATH_TEMP);
    }

    /**
     * 本次升级是否需要重新登录：从低于 RELOGIN_VERSION_CODE 的版本（含没有记录版本号的 0）
     * 升到不低于它的版本时为 true
     */
    public static boolean checkReLogin(int currentVersion, int lastVersion) {
        // For example, 120 to 122 gives true, 122 to 130 gives false (already past the threshold),
        // 0 to 122 gives true and 130 to 130 gives false.
        return currentVersion != lastVersion
                && lastVersion < RELOGIN_VERSION_CODE
                && currentVersion >= RELOGIN_VERSION_CODE;
    }
}
