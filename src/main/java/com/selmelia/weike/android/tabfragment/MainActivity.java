package com.selmelia.weike.android.tabfragment;

/**
 * 主界面（首页）
 */
public class MainActivity extends android.app.Activity {
}
