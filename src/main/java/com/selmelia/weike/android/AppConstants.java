package com.selmelia.weike.android;

/**
 * 运行时的应用常量，启动时赋值
 */
public class AppConstants {

    /** 应用版本名，作为网页请求头 wkver */
    public static String appVersion = BuildConfig.VERSION_NAME;
}
