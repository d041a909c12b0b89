package com.selmelia.weike.android.activity.notice;

/**
 * 按学校或部门选择收信人的界面
 */
public class ChooseAddresseeActivity extends android.app.Activity {
}
