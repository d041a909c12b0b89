package com.selmelia.weike.android.activity.viewimage;

/**
 * 查看图片的界面（打开时带 "image_urls"、"image_index"、"param.loadtype"）
 */
public class ViewImageActivity extends android.app.Activity {
}
