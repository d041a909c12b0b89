package com.selmelia.weike.android.activity;

/**
 * 选择接收班级的界面，返回 "groupId"、"groupName"
 */
public class GroupChooseActivity extends android.app.Activity {
}
