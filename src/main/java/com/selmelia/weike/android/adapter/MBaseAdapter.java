/*
 * Subclasses supply only the count and the views, because every item is identified by its position
 * alone.
 */
package com.selmelia.weike.android.adapter;

import android.widget.BaseAdapter;

/**
 * 基础适配器：子类只需实现 getCount 和 getView。条目以位置标识，getItem 返回位置本身。
 */
public abstract class MBaseAdapter extends BaseAdapter {

    @Override
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
