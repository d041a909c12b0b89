/*
 * Lays out every row at full height instead of a scrolling window, so an enclosing ScrollView does
 * the scrolling.
 */
package com.selmelia.weike.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可嵌套在 ScrollView 中的 ListView：按全部条目的高度测量，不再自身滚动。
 */
public class ListViewForScrollView extends ListView {

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 最大高度不受限，列表展开为全部条目的高度
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // The max value shifted right by 2 fits the 30-bit size field of a measure spec; a larger
        // size would overwrite the mode bits.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
