package com.selmelia.weike.android.activity.clazzcircle;

/**
 * 把网页链接分享到班级圈的界面
 */
public class SendShareToClassActivity extends android.app.Activity {
}
