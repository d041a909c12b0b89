package com.selmelia.weike.android.activity;

/**
 * 扫码登录公众号的界面（打开时带 "success"、"qrcodeValue"、"publicList"）
 */
public class SubscriptionLoginActivity extends android.app.Activity {
}
