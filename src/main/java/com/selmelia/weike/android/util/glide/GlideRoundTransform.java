/*
 * A Glide bitmap transformation. It can first center-crop the image to the requested output size,
 * then draws the result through a BitmapShader as a rounded rectangle onto an ARGB_8888 bitmap,
 * taken from the pool when one is available. Intermediate bitmaps go back to the pool or are
 * recycled. getId keeps results with different settings apart in the cache.
 */
package com.selmelia.weike.android.util.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Glide 圆角变换：可先居中裁剪到目标尺寸，再把四个角裁成圆角（半径以 dp 给出）
 */
public class GlideRoundTransform extends BitmapTransformation {

    private final boolean centerCrop;
    private final float radius;
    private final int radiusDp;

    /**
     * @param centerCrop true 时先把图片居中裁剪到目标 View 的尺寸（transform 会替换 Glide 默认的缩放）
     * @param radiusDp   圆角半径（dp）
     */
    public GlideRoundTransform(Context context, boolean centerCrop, int radiusDp) {
        super(context);
        this.centerCrop = centerCrop;
        this.radiusDp = radiusDp;
        // Converted to pixels once: 6dp at density 2.0 gives a 12 px radius.
        this.radius = context.getResources().getDisplayMetrics().density * radiusDp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = toTransform;
        if (centerCrop) {
            // The pooled bitmap is offered to centerCrop as a drawing target; if centerCrop does
            // not use it, for instance when the input already has the target size and is returned
            // as is, it goes back to the pool or is recycled.
            Bitmap reuse = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            source = TransformationUtils.centerCrop(reuse, toTransform, outWidth, outHeight);
            if (reuse != null && reuse != source && !pool.put(reuse)) {
                reuse.recycle();
            }
        }
        Bitmap result = roundCrop(pool, source);
        // The cropped intermediate is no longer needed after rounding; the original toTransform is
        // left for Glide to handle.
        if (source != null && source != toTransform && !pool.put(source)) {
            source.recycle();
        }
        return result;
    }

    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // The rectangle matches the source size, so the shader maps source pixels one to one and
        // only the corner areas outside the rounded outline are left undrawn.
        canvas.drawRoundRect(new RectF(0f, 0f, width, height), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Glide keys cached transformed results by this id, so both settings are part of it, for
        // example GlideRoundTransform(centerCrop=true,radiusDp=6) after the class name.
        return getClass().getName() + "(centerCrop=" + centerCrop + ",radiusDp=" + radiusDp + ")";
    }
}
