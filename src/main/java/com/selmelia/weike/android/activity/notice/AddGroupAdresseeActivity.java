package com.selmelia.weike.android.activity.notice;

/**
 * 添加或编辑收信群组的界面
 */
public class AddGroupAdresseeActivity extends android.app.Activity {
}
