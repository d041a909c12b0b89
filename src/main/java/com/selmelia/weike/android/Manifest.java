/*
 * Holds the app's custom permission names as string constants for code that checks or declares
 * them; the constants carry no behavior.
 */
package com.selmelia.weike.android;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.ucantime.android.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.ucantime.android.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.ucantime.android.permission.MIPUSH_RECEIVE";
        public static final String android = "getui.permission.GetuiService.com.ucantime.android";
    }
}
