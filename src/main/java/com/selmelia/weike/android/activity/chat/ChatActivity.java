package com.selmelia.weike.android.activity.chat;

/**
 * 聊天界面（打开时带 "toType"、"toId"、可选 "group.name"）
 */
public class ChatActivity extends android.app.Activity {
}
