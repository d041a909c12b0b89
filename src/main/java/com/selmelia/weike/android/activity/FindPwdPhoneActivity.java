package com.selmelia.weike.android.activity;

/**
 * 通过手机号找回密码的界面（打开时带 "phoneNum"、"website"）
 */
public class FindPwdPhoneActivity extends android.app.Activity {
}
