package com.selmelia.weike.android.activity.chat;

import com.selmelia.weike.android.activity.BaseActivity;

/**
 * 转发消息时选择接收者的界面
 */
public class ForwordActivity extends BaseActivity {

    /** 要转发的消息 id */
    public static final String PARAM_MSGID = "param.msgId";

    /** 转发的接收者 id 列表（ArrayList&lt;String&gt;） */
    public static final String PARAM_TO_IDS = "param.toIds";

    /** 返回结果中的标记：转发已完成，调用方随之关闭 */
    public static final String FORWORD_BACK = "forword.back";
}
