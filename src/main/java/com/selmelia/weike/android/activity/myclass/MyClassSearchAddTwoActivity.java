package com.selmelia.weike.android.activity.myclass;

/**
 * 扫码加入班级的界面（打开时带 "class_id"）
 */
public class MyClassSearchAddTwoActivity extends android.app.Activity {
}
