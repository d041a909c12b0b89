/*
 * Shows local image files as small thumbnails. display80ForDegree shows a cached bitmap at once.
 * Otherwise it clears the view, decodes the file on a ThreadUtils worker, rotates it by its EXIF
 * degree, stores it in a shared LruCache sized in bytes and posts it back to the main thread. The
 * view's tag holds the cache key, which is checked before the result is set.
 */
package com.selmelia.weike.android.util.bitmaploader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.selmelia.weike.android.util.BitmapUtils;
import com.selmelia.weike.android.util.LogUtils;
import com.selmelia.weike.android.util.ThreadUtils;

/**
 * 本地图片加载：在后台线程解码小缩略图并按 EXIF 方向转正，结果缓存在内存中，在主线程显示
 */
public class LocalImageLoaderFace {

    private static final String TAG = "LocalImageLoaderFace";

    /** 缩略图最长边（dp） */
    private static final int THUMB_SIZE_DP = 80;

    /**
     * Capacity is one sixteenth of the maximum heap, in bytes; a 256 MB heap gives 16 MB. min
     * keeps the value within the range of the int cast.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 16, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Entries are measured in bytes, which matches the byte-based capacity above.
            return value.getRowBytes() * value.getHeight();
        }
    };

    /**
     * 把本地图片 path 以 80dp 的缩略图显示到 imageView，按照片的 EXIF 方向旋转。
     * key 为缓存键（同时设为 imageView 的 tag：列表项被复用后不会显示错图）；为 null 时用 path
     */
    public static void display80ForDegree(Context context, final ImageView imageView, final String path, String key) {
        if (imageView == null || path == null) {
            return;
        }
        final String cacheKey = key != null ? key : path;
        // The tag is set before any async work, so a later call on the same recycled view replaces
        // it and the stale result is dropped.
        imageView.setTag(cacheKey);
        Bitmap cached = CACHE.get(cacheKey);
        // A cached bitmap that has been recycled is ignored and the image is decoded again.
        if (cached != null && !cached.isRecycled()) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Cleared so the previous item's image does not show while this one decodes.
        imageView.setImageDrawable(null);
        // Only the application context goes into the background task.
        final Context appContext = context.getApplicationContext();
        // 80dp in pixels; at density 3.0, maxSide is 240.
        final int maxSide = Math.round(THUMB_SIZE_DP * context.getResources().getDisplayMetrics().density);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapUtils.decodeSampled(appContext, path, maxSide);
                if (bitmap == null) {
                    LogUtils.debug(TAG, "cannot decode " + path);
                    return;
                }
                int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
                // Only scales down: a decoded 480x320 image with maxSide 240 gets 0.5, while
                // smaller images keep 1.
                float scale = longSide > maxSide ? (float) maxSide / longSide : 1f;
                final Bitmap thumb = BitmapUtils.rotateAndScale(bitmap,
                        BitmapUtils.getExifDegree(appContext, path), scale);
                CACHE.put(cacheKey, thumb);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The image is set only if the view still carries this key.
                        if (cacheKey.equals(imageView.getTag())) {
                            imageView.setImageBitmap(thumb);
                        }
                    }
                });
            }
        });
    }
}
