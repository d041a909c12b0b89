/*
 * Bitmap helpers for sending and sharing images. compressImage decodes a downsampled copy through
 * BitmapUtils, turns it upright by its EXIF rotation, caps the long side and writes a JPEG.
 * imageZoom and bmpToByteArray share the private PNG encoder toBytes, so the size imageZoom
 * measures is the size bmpToByteArray produces. Recycling is left to the caller, except when
 * needRecycle asks for it and for the intermediates imageZoom makes itself.
 */
package com.selmelia.weike.android.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理：发送前压缩、微信缩略图缩放与转字节、回收、下载保存
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /** 压缩后图片最长边（像素） */
    private static final int COMPRESS_MAX_SIDE = 1280;

    /** 压缩后 JPEG 质量 */
    private static final int COMPRESS_QUALITY = 80;

    /**
     * 把源图片（文件路径或 content:// 地址）按 EXIF 方向转正、最长边缩到 1280 像素以内，
     * 以 JPEG 写到 targetPath；返回压缩后的位图，源图无法读取或写入失败时返回 null
     */
    public static Bitmap compressImage(Context context, String srcPath, String targetPath) {
        if (srcPath == null || targetPath == null) {
            return null;
        }
        Bitmap bitmap = BitmapUtils.decodeSampled(context, srcPath, COMPRESS_MAX_SIDE);
        if (bitmap == null) {
            return null;
        }
        int degree = BitmapUtils.getExifDegree(context, srcPath);
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The exact scale covers a decoded bitmap still above the cap: a 2000x1500 decode gives
        // 1280/2000 = 0.64 and ends at 1280x960, while 1000x800 keeps scale 1.
        float scale = longSide > COMPRESS_MAX_SIDE ? (float) COMPRESS_MAX_SIDE / longSide : 1f;
        bitmap = BitmapUtils.rotateAndScale(bitmap, degree, scale);

        File target = new File(targetPath);
        File parent = target.getParentFile();
        // Missing parent folders are created first; the result of mkdirs is not checked, so a
        // failure shows up as an IOException when the stream is opened.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            // A false return from compress is treated the same as a write failure.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out)) {
                return null;
            }
            out.flush();
            return bitmap;
        } catch (IOException e) {
            LogUtils.error(TAG, "compress " + srcPath + " failed", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 缩小位图，直到按 bmpToByteArray 的方式压缩后不超过 maxSizeKb（KB）；
     * 已经足够小时原样返回，bitmap 为 null 时返回 null。生成的新图不回收原图
     */
    public static Bitmap imageZoom(Bitmap bitmap, double maxSizeKb) {
        if (bitmap == null || bitmap.isRecycled() || maxSizeKb <= 0) {
            return bitmap;
        }
        Bitmap result = bitmap;
        // At most ten rounds bound the work, so the result can still be above maxSizeKb when the
        // loop ends.
        for (int i = 0; i < 10; i++) {
            double sizeKb = toBytes(result).length / 1024.0;
            if (sizeKb <= maxSizeKb) {
                break;
            }
            // 字节数约与像素数成正比，宽高各按平方根比例缩小
            double ratio = Math.sqrt(sizeKb / maxSizeKb) * 1.05;
            int width = Math.max(1, (int) (result.getWidth() / ratio));
            int height = Math.max(1, (int) (result.getHeight() / ratio));
            Bitmap scaled = Bitmap.createScaledBitmap(result, width, height, true);
            // Intermediates made here are recycled once replaced, but the caller's original never
            // is; the result != scaled check covers createScaledBitmap handing back the same
            // object.
            if (result != bitmap && result != scaled) {
                result.recycle();
            }
            result = scaled;
            // A 1x1 bitmap cannot shrink any further, so the loop stops even if it is still too
            // large.
            if (width == 1 && height == 1) {
                break;
            }
        }
        return result;
    }

    /**
     * 把位图压缩为 PNG 字节（微信 thumbData）；needRecycle 为 true 时之后回收该位图。
     * bitmap 为 null 或已回收时返回空数组
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            // An empty array rather than null lets callers use the length without a null check.
            return new byte[0];
        }
        byte[] bytes = toBytes(bitmap);
        if (needRecycle) {
            bitmap.recycle();
        }
        return bytes;
    }

    private static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument is ignored; the boolean from compress is not
        // checked, and whatever bytes were written are returned.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * 回收位图（null 或已回收时不做任何事）
     */
    public static void bitmapRecycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 同步下载图片 url 保存到 savePath（目录不存在时创建；在后台线程调用），失败只记日志
     */
    public static void saveImage(String url, String savePath) {
        // Uses the same FileUtils downloader that SyncImageLoader uses to fill its file cache.
        FileUtils.loadVoiceUrl(url, savePath);
    }
}
