package com.selmelia.weike.android;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.ucantime.android";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "ucan";
    public static final int VERSION_CODE = 122;
    public static final String VERSION_NAME = "3.5";
}
