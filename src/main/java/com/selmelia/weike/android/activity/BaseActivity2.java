package com.selmelia.weike.android.activity;

/**
 * 启动页等无标题栏界面的基类
 */
public class BaseActivity2 extends BaseActivity {
}
