/*
 * Reads the installed versionCode, falling back to the build-time value. Detects MIUI by reading a
 * system property through reflection and caches the answer in a static Boolean, so the reflection
 * runs at most once per process.
 */
package com.selmelia.weike.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.selmelia.weike.android.BuildConfig;

import java.lang.reflect.Method;

/**
 * 设备与安装包信息
 */
public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    /** MIUI 系统才有的系统属性 */
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    /**
     * null means the check has not run yet; isMiui is synchronized so the first read is not raced.
     */
    private static Boolean miui;

    /**
     * 当前安装的应用版本号（versionCode）；读取失败时用编译时的 BuildConfig.VERSION_CODE
     */
    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionCode is deprecated in favour of longVersionCode, hence the warning
            // suppression.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error(TAG, "getAppVersionCode", e);
            return BuildConfig.VERSION_CODE;
        }
    }

    /**
     * 是否运行在小米 MIUI 上：读取系统属性 ro.miui.ui.version.name，非空即为 MIUI（结果缓存）
     */
    public static synchronized boolean isMiui() {
        if (miui == null) {
            String version = getSystemProperty(KEY_MIUI_VERSION_NAME);
            // A blank or whitespace-only value counts as not MIUI.
            miui = Boolean.valueOf(version != null && version.trim().length() > 0);
        }
        return miui.booleanValue();
    }

    /**
     * 通过反射调用 android.os.SystemProperties.get；取不到时返回 null
     */
    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is a hidden class reached by reflection. Any failure, from a
            // missing class to a denied call, is caught as Throwable and gives null.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? null : value.toString();
        } catch (Throwable e) {
            LogUtils.warn(TAG, "read system property " + key + " failed: " + e);
            return null;
        }
    }
}
