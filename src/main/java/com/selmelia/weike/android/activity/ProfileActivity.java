package com.selmelia.weike.android.activity;

/**
 * 个人中心界面
 */
public class ProfileActivity extends android.app.Activity {
}
