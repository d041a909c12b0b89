/*
 * Holds selected images in a shared static map, keyed by path, until one take-out call empties it.
 * Both methods synchronize on the class, so adding and draining from different threads stay
 * consistent.
 */
package com.selmelia.weike.android.activity.album;

import com.selmelia.weike.android.helper.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册多选的临时存放处：相册页把选中的图片放进来，发送页用 getAllImageItemAndSortAndClear 一次取走。
 * 同一路径只保留一份，按选中的先后排列。
 */
public class TempAlbumResource {

    private static final Map<String, ImageItem> SELECTED = new LinkedHashMap<String, ImageItem>();

    /**
     * 选中一张图片（已选过的路径不重复加入）
     */
    public static synchronized void addImageItem(ImageItem item) {
        // The first item for a path wins. A later item with the same path is ignored and does not
        // move the first one's place in the order.
        if (item != null && item.imagePath != null && !SELECTED.containsKey(item.imagePath)) {
            SELECTED.put(item.imagePath, item);
        }
    }

    /**
     * 取出全部选中的图片（按选中先后排列，返回可修改的新列表）并清空存放处
     */
    public static synchronized List<ImageItem> getAllImageItemAndSortAndClear() {
        List<ImageItem> items = new ArrayList<ImageItem>(SELECTED.values());
        SELECTED.clear();
        return items;
    }
}
