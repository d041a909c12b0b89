package com.selmelia.weike.android.activity;

/**
 * 扫码确认电脑端登录的界面（打开时带 "qrcodeValue"）
 */
public class PCLoginActivity extends android.app.Activity {
}
