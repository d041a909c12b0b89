package com.selmelia.weike.android.activity.mycircle;

/**
 * 选择圈子成员的界面
 */
public class ChooseCircleMemberActivity extends android.app.Activity {
}
