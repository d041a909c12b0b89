/*
 * An EditText subclass that adds no behaviour of its own; the two constructors let it be created
 * in code or inflated from a layout with attributes.
 */
package com.selmelia.weike.android.inputbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 文字输入框（通知、投票、分享说明等的输入），可在布局中直接声明。
 */
public class EmotionEditText extends EditText {

    public EmotionEditText(Context context) {
        super(context);
    }

    public EmotionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
