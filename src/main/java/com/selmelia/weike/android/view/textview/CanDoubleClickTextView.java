/*
 * Adds nothing to TextView; the context-and-attributes constructor lets layouts inflate it by this
 * name.
 */
package com.selmelia.weike.android.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 标题栏标题文字控件（绑定公众号页面的标题），可在布局中直接声明。
 */
public class CanDoubleClickTextView extends TextView {

    public CanDoubleClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
