package com.selmelia.weike.android.activity;

/**
 * 入口界面：启动页之后没有保存的账号时打开
 */
public class GatewayActivity extends android.app.Activity {
}
