package com.selmelia.weike.android.activity;

/**
 * 通过邮箱找回密码的界面（打开时带 "EmailNum"）
 */
public class FindPwdEmailActivity extends android.app.Activity {
}
