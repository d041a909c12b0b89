package com.selmelia.weike.android.activity;

/**
 * 登录界面
 */
public class LoginActivity extends android.app.Activity {
}
