package com.selmelia.weike.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import com.selmelia.weike.android.enums.ImageEnums;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 位图工具：读取/保存本地图片、按尺寸采样解码、按 EXIF 方向旋转，以及把图片显示到 ImageView
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /** 读取本地图片时最长边的上限（像素），避免大图占用过多内存 */
    private static final int LOCAL_MAX_SIDE = 1024;

    /**
     * 解码本地图片文件（过大的图片按比例采样）；文件不存在或无法解码时返回 null
     */
    public static Bitmap getLoacalBitmap(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return decodeSampled(null, path, LOCAL_MAX_SIDE);
    }

    /**
     * 把位图以 PNG 保存到 path（目录不存在时创建，已有文件覆盖）；成功返回 true
     */
    public static boolean saveBitmap2Local(Bitmap bitmap, String path) {
        // A recycled bitmap cannot be compressed, so it is rejected up front.
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If mkdirs fails, FileOutputStream throws and the method returns false.
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality 100 does not change the output. ok is false when the
            // bitmap could not be written.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            LogUtils.error(TAG, "save bitmap to " + path + " failed", e);
            return false;
        } finally {
            // The stream is closed whether compress returned or threw.
            closeStream(out);
        }
    }

    /**
     * 把图片显示到 ImageView：IMAGE_RESOURCE 时 url 是十进制的资源 ID，直接显示该资源；
     * 其他类型按地址异步加载（SyncImageLoader），加载失败时保持原样
     */
    public static void loadImg4Url(Context context, ImageView imageView, String url, ImageEnums type) {
        if (imageView == null || url == null || url.length() == 0) {
            return;
        }
        if (type == ImageEnums.IMAGE_RESOURCE) {
            try {
                // The text is trimmed and parsed as decimal, e.g. " 42 " gives 42. Non-numeric
                // text is logged and leaves the view unchanged.
                imageView.setImageResource(Integer.parseInt(url.trim()));
            } catch (NumberFormatException e) {
                LogUtils.error(TAG, "not a resource id: " + url);
            }
            return;
        }
        // Request code 0 and the trailing null are passed through. On success the listener sets
        // the bitmap on the view the loader hands back.
        SyncImageLoader.loadImage(0, url, imageView, type, new SyncImageLoader.OnImageLoadListener() {
            @Override
            public void onImageLoad(int requestCode, Bitmap bitmap, ImageView iv, ImageEnums imageType) {
                iv.setImageBitmap(bitmap);
            }

            @Override
            public void onError(int requestCode, ImageView iv, ImageEnums imageType) {
                LogUtils.debug(TAG, "load image failed");
            }
        }, null);
    }

    /**
     * 按最长边不超过 maxSide 采样解码图片。source 可以是文件路径，也可以是 content:// 或 file:// 地址
     * （此时需要 context）；maxSide 不大于 0 时不采样。失败返回 null
     */
    public static Bitmap decodeSampled(Context context, String source, int maxSide) {
        if (source == null) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only outWidth and outHeight, without allocating pixels.
            options.inJustDecodeBounds = true;
            in = open(context, source);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, options);
            // The first stream is used up, so it is closed and a second one is opened. in is set
            // to null so finally does not close it twice.
            closeStream(in);
            in = null;

            int sample = 1;
            if (maxSide > 0 && options.outWidth > 0 && options.outHeight > 0) {
                int longSide = Math.max(options.outWidth, options.outHeight);
                // The sample doubles while the halved long side still reaches maxSide. For 4000 px
                // and maxSide 1024: 4000/2=2000 ≥1024 gives sample 2, then 4000/4=1000 stops,
                // leaving a long side of about 2000. Unknown bounds keep sample 1.
                while (longSide / (sample * 2) >= maxSide) {
                    sample *= 2;
                }
            }
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inSampleSize = sample;
            in = open(context, source);
            if (in == null) {
                return null;
            }
            // Returns null if BitmapFactory cannot decode the data.
            return BitmapFactory.decodeStream(in, null, decode);
        } catch (Exception e) {
            LogUtils.error(TAG, "decode " + source + " failed", e);
            return null;
        } catch (OutOfMemoryError e) {
            LogUtils.error(TAG, "decode " + source + " out of memory", e);
            return null;
        } finally {
            closeStream(in);
        }
    }

    /**
     * 读取图片 EXIF 中的旋转角度（0、90、180、270），读取不到时为 0。source 同 decodeSampled
     */
    public static int getExifDegree(Context context, String source) {
        if (source == null) {
            return 0;
        }
        InputStream in = null;
        try {
            ExifInterface exif;
            if (isUri(source)) {
                // ExifInterface(InputStream) exists only from API 24 (N). Addresses on older
                // systems, or without a context, therefore report 0.
                if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    return 0;
                }
                in = open(context, source);
                if (in == null) {
                    return 0;
                }
                exif = new ExifInterface(in);
            } else {
                // Plain paths use the path constructor, which works on all API levels.
                exif = new ExifInterface(source);
            }
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to angles. Flipped, transposed and normal
            // orientations give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            // A missing or unreadable file ends here as 0, logged only at debug level.
            LogUtils.debug(TAG, "no exif for " + source + ": " + e.getMessage());
            return 0;
        } finally {
            closeStream(in);
        }
    }

    /**
     * 把位图顺时针旋转 degree 度并按 scale 缩放；不需要变换时原样返回，
     * 生成新图时回收原图
     */
    public static Bitmap rotateAndScale(Bitmap bitmap, int degree, float scale) {
        // Any multiple of 360, including negative ones, counts as no rotation because degree % 360
        // is 0.
        if (bitmap == null || (degree % 360 == 0 && scale == 1f)) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Both axes use the same factor, e.g. 0.5 on an 800x600 image rotated 90 gives 300x400.
        if (scale != 1f) {
            matrix.postScale(scale, scale);
        }
        if (degree % 360 != 0) {
            matrix.postRotate(degree);
        }
        try {
            // filter true smooths the scaled pixels. createBitmap can return the source itself
            // when nothing changes, so the source is recycled only when a different bitmap comes
            // back.
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (result != bitmap) {
                bitmap.recycle();
            }
            return result;
        } catch (OutOfMemoryError e) {
            LogUtils.error(TAG, "rotate out of memory", e);
            // The original bitmap, not recycled yet, is returned untransformed.
            return bitmap;
        }
    }

    private static boolean isUri(String source) {
        return source.startsWith("content://") || source.startsWith("file://") || source.startsWith("android.resource://");
    }

    private static InputStream open(Context context, String source) throws IOException {
        if (isUri(source)) {
            Uri uri = Uri.parse(source);
            if ("file".equals(uri.getScheme())) {
                return new FileInputStream(uri.getPath());
            }
            // Other addresses need the content resolver. Without a context open returns null,
            // which callers treat as failure.
            if (context == null) {
                return null;
            }
            return context.getContentResolver().openInputStream(uri);
        }
        File file = new File(source);
        // A missing path or a directory gives null instead of throwing.
        if (!file.isFile()) {
            return null;
        }
        return new FileInputStream(file);
    }

    private static void closeStream(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
