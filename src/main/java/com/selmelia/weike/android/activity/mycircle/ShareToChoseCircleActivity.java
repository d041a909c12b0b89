package com.selmelia.weike.android.activity.mycircle;

/**
 * 把网页链接分享到所选圈子的界面
 */
public class ShareToChoseCircleActivity extends android.app.Activity {
}
