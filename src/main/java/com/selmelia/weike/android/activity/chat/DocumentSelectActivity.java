package com.selmelia.weike.android.activity.chat;

/**
 * 选择文档的界面，以 "doc" 返回所选 MyDocument
 */
public class DocumentSelectActivity extends android.app.Activity {
}
