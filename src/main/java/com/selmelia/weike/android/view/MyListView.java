/*
 * Adds no behaviour of its own; it inherits ListViewForScrollView's full-height measuring under
 * another name for layouts.
 */
package com.selmelia.weike.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 投票选项列表：放在 ScrollView 中，按全部条目的高度测量，所有选项行都在屏幕布局中。
 */
public class MyListView extends ListViewForScrollView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
