/*
 * Composes a group avatar. createBitmap keeps up to nine usable bitmaps, picks 1, 2 or 3 columns
 * from their count and sizes square tiles from the shorter side. It draws each one through
 * drawSquare, which crops the centered square of its source into the tile. The canvas starts as a
 * flat background; a partial row goes on top, each row is centered horizontally and the grid is
 * centered vertically.
 */
package com.selmelia.weike.android.view.CombineBitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * 群头像拼图：把 1 到 9 张成员头像拼成一张正方形九宫格图片。
 * 1 张占满；2 张左右并排；3、4 张用 2x2 格（3 张时上排一张居中）；
 * 5 到 9 张用 3x3 格（不满的一排放在最上面并居中），行数不满时整体上下居中
 */
public class PuzzleBitmaps {

    /** 最多拼入的头像数 */
    public static final int MAX_COUNT = 9;

    /** 背景色 */
    private static final int BACKGROUND_COLOR = Color.parseColor("#DDDEE0");

    /** 格子间距占边长的比例 */
    private static final float GAP_RATIO = 0.03f;

    /**
     * 拼出 width x height 的群头像。bitmaps 中的 null 或已回收的图会被跳过，多于 9 张只取前 9 张；
     * 没有可用的图或尺寸不合法时返回 null
     */
    public static Bitmap createBitmap(int width, int height, List<Bitmap> bitmaps) {
        if (width <= 0 || height <= 0 || bitmaps == null) {
            return null;
        }
        // tiles holds only non-null bitmaps that are not recycled, in input order, and at most
        // MAX_COUNT of them.
        List<Bitmap> tiles = new ArrayList<Bitmap>();
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                tiles.add(bitmap);
                if (tiles.size() == MAX_COUNT) {
                    break;
                }
            }
        }
        int count = tiles.size();
        if (count == 0) {
            return null;
        }

        // Counts 1, 2 to 4 and 5 to 9 give 1, 2 and 3 columns; rows come from ceiling division, so
        // 5 gives 2 rows and 7 gives 3.
        int columns = count == 1 ? 1 : (count <= 4 ? 2 : 3);
        int rows = (count + columns - 1) / columns;
        float size = Math.min(width, height);
        // For 100x100 with 3 columns: gap is 3 and tile is (100 - 12) / 3, about 29.33.
        float gap = size * GAP_RATIO;
        float tile = (size - gap * (columns + 1)) / columns;

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(BACKGROUND_COLOR);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        float gridHeight = rows * tile + (rows - 1) * gap;
        // For 5 tiles at 100x100: 2 rows, gridHeight about 61.67, top about 19.17.
        float top = (height - gridHeight) / 2f;
        // 第一排放不满一排时剩下的张数（放在最上面并居中）
        int firstRowCount = count - (rows - 1) * columns;

        int index = 0;
        for (int row = 0; row < rows; row++) {
            // Only row 0 can be partial: 3 tiles give firstRowCount 1, so one centered tile sits
            // above two; 2 tiles give a single row of 2.
            int inRow = row == 0 ? firstRowCount : columns;
            float rowWidth = inRow * tile + (inRow - 1) * gap;
            // Each row is centered across the full width on its own, so a non-square output keeps
            // the grid in the middle.
            float left = (width - rowWidth) / 2f;
            float y = top + row * (tile + gap);
            for (int col = 0; col < inRow; col++) {
                float x = left + col * (tile + gap);
                drawSquare(canvas, tiles.get(index++), new RectF(x, y, x + tile, y + tile), paint);
            }
        }
        return result;
    }

    /**
     * 取图片中间的正方形部分画到目标区域
     */
    private static void drawSquare(Canvas canvas, Bitmap bitmap, RectF dst, Paint paint) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // For a 200x100 source, side is 100, left is 50 and top is 0.
        int side = Math.min(w, h);
        int left = (w - side) / 2;
        int top = (h - side) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), dst, paint);
    }
}
