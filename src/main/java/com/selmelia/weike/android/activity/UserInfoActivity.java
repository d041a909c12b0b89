package com.selmelia.weike.android.activity;

/**
 * 用户资料界面（打开时带 "userinfo"）
 */
public class UserInfoActivity extends android.app.Activity {
}
