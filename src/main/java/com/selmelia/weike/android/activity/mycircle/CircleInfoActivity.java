package com.selmelia.weike.android.activity.mycircle;

/**
 * 圈子资料界面（打开时带 "circleId"）
 */
public class CircleInfoActivity extends android.app.Activity {
}
