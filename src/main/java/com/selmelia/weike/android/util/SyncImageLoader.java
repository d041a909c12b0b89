/*
 * Loads images for ImageViews off the main thread. loadImage first checks a shared in-memory
 * LruCache. On a miss, it schedules a ThreadUtils task that resolves the URL to a local file and
 * decodes it, downsampled to the screen's long side. Downloads go into a cache directory, named by
 * the URL's MD5. Every outcome, including cache hits and bad arguments, goes through deliver,
 * which posts to the main thread and drops the result if the view's tag has changed. The cache is
 * static, so the same bitmap object can be handed to several views and callers.
 */
package com.selmelia.weike.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.selmelia.weike.android.enums.ImageEnums;

import java.io.File;

/**
 * 异步图片加载：在后台线程下载（缓存到应用缓存目录）并解码，结果在主线程通过监听器返回，
 * 解码后的图片同时放在内存缓存中
 */
public class SyncImageLoader {

    private static final String TAG = "SyncImageLoader";

    private static final String CACHE_DIR = "sync_image";

    /**
     * The budget is one eighth of the maximum heap in bytes, matching sizeOf's byte count: a 256
     * MB heap allows 32 MB; the min clamp keeps the int cast from overflowing.
     */
    private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // A 1080x1920 ARGB_8888 bitmap has 4320 row bytes, so it counts 4320 * 1920 =
            // 8,294,400 bytes.
            return value.getRowBytes() * value.getHeight();
        }
    };

    /**
     * 图片加载结果的回调，在主线程调用
     */
    public interface OnImageLoadListener {

        /**
         * 加载成功
         */
        void onImageLoad(int requestCode, Bitmap bitmap, ImageView imageView, ImageEnums type);

        /**
         * 下载或解码失败
         */
        void onError(int requestCode, ImageView imageView, ImageEnums type);
    }

    /**
     * 加载图片。url 可以是网络地址，也可以是本地文件路径（/ 开头或 file://）。
     * tag 不为 null 时先设为 imageView 的 tag，结果返回时 imageView 的 tag 已换成别的（如列表项被复用）
     * 则丢弃结果；listener 为 null 时成功后直接显示到 imageView
     */
    public static void loadImage(final int requestCode, final String url, final ImageView imageView,
            final ImageEnums type, final OnImageLoadListener listener, final Object tag) {
        // The tag is set before any early return, so an older pending load for this view is
        // discarded by deliver even when this call fails at once.
        if (tag != null && imageView != null) {
            imageView.setTag(tag);
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A missing URL or view is reported as an error through the listener, if there is one.
        if (url == null || url.length() == 0 || imageView == null) {
            deliver(mainHandler, requestCode, null, imageView, type, listener, tag);
            return;
        }
        Bitmap cached = MEMORY_CACHE.get(url);
        if (cached != null && !cached.isRecycled()) {
            // Even a cache hit is posted rather than applied inline, so results always arrive in a
            // later main-thread turn.
            deliver(mainHandler, requestCode, cached, imageView, type, listener, tag);
            return;
        }
        final Context context = imageView.getContext().getApplicationContext();
        // The screen size is read on the calling thread before the task is scheduled.
        final int maxSide = getMaxSide(context);
        ThreadUtils.schedule(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    String path = getLocalPath(context, url);
                    if (path != null) {
                        bitmap = BitmapUtils.decodeSampled(context, path, maxSide);
                    }
                    if (bitmap != null) {
                        // The cache key is the URL alone, so later calls get this bitmap whatever
                        // their screen size.
                        MEMORY_CACHE.put(url, bitmap);
                    }
                } catch (Throwable e) {
                    LogUtils.error(TAG, "load " + url + " failed", e);
                }
                deliver(mainHandler, requestCode, bitmap, imageView, type, listener, tag);
            }
        });
    }

    /**
     * 本地路径直接返回；网络地址先查缓存文件，没有则下载。失败返回 null
     */
    private static String getLocalPath(Context context, String url) {
        if (url.startsWith("/")) {
            return url;
        }
        if (url.startsWith("file://")) {
            return url.substring("file://".length());
        }
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Hashing the URL maps it to the same cache file on every call; an existing file is reused
        // without checking its contents.
        File file = new File(dir, SecurityUtils.encodeByMD5(url));
        if (!file.isFile()) {
            FileUtils.loadVoiceUrl(url, file.getAbsolutePath());
        }
        // If the download leaves no file behind, null is returned and the load ends as an error.
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    /**
     * 解码上限取屏幕较长的一边
     */
    private static int getMaxSide(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int side = Math.max(dm.widthPixels, dm.heightPixels);
        // If the display metrics report zero, the limit falls back to 1280 pixels.
        return side > 0 ? side : 1280;
    }

    private static void deliver(Handler mainHandler, final int requestCode, final Bitmap bitmap,
            final ImageView imageView, final ImageEnums type, final OnImageLoadListener listener, final Object tag) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The tag is compared by identity, so only the exact object passed to this call
                // counts; an equal but distinct tag is treated as changed.
                if (tag != null && imageView != null && imageView.getTag() != tag) {
                    return;
                }
                // The recycled check catches a cached bitmap that someone recycled before the post
                // ran.
                if (bitmap == null || bitmap.isRecycled()) {
                    if (listener != null) {
                        listener.onError(requestCode, imageView, type);
                    }
                } else if (listener != null) {
                    listener.onImageLoad(requestCode, bitmap, imageView, type);
                } else if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }
}
