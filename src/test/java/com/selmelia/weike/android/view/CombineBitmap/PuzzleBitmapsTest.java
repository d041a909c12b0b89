/*
 * Checks the grid that PuzzleBitmaps.createBitmap draws into a 200 x 200 bitmap by parsing
 * Robolectric's text description of each draw on the output. For n from 1 to 10, the input list
 * holds a leading null followed by n bitmaps whose widths 40+i identify them. Each draw's position
 * and size are grouped into rows by y, and the test compares the row shape, tile size, 6 px
 * spacing and centering with the expected layout.
 */
package com.selmelia.weike.android.view.CombineBitmap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PuzzleBitmapsTest {

    /** Tiles of 1 to 9 (and 10) bitmaps: rows, order, size, 6 px gaps, rows and grid centred in 200 x 200. */
    @Test
    public void layoutsOfOneToNineTiles() {
        // Row sizes from top to bottom. The entry for 10 equals the one for 9 because at most nine
        // tiles are drawn.
        String[] shapes = {"1", "2", "1 2", "2 2", "2 3", "3 3", "1 3 3", "2 3 3", "3 3 3", "3 3 3"};
        Pattern drawn = Pattern.compile("Bitmap \\((\\d+) x 30\\) at \\(([\\d.]+),([\\d.]+)\\) with height=([\\d.]+) and width=([\\d.]+)");
        for (int n = 1; n <= 10; n++) {
            List<Bitmap> bitmaps = new ArrayList<>();
            // The leading null is never drawn: the widths found start at 40 and the draw count is
            // at most 9.
            bitmaps.add(null);
            for (int i = 0; i < n; i++) {
                bitmaps.add(Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888));
            }
            Bitmap out = PuzzleBitmaps.createBitmap(200, 200, bitmaps);
            assertEquals(200, out.getWidth());
            assertEquals(200, out.getHeight());

            int columns = n == 1 ? 1 : n <= 4 ? 2 : 3;
            // Side 6 px margins plus gaps come off the width. For example, 3 columns give (200 -
            // 24) / 3 ≈ 58.67, 2 give 91 and 1 gives 188.
            float tile = (200 - 6f * (columns + 1)) / columns;
            // Keyed by y, so the rows are walked from top to bottom.
            TreeMap<Float, List<Float>> rows = new TreeMap<>();
            Matcher m = drawn.matcher(shadowOf(out).getDescription());
            int count = 0;
            while (m.find()) {
                assertEquals("drawn in list order", 40 + count++, Integer.parseInt(m.group(1)));
                assertEquals(tile, Float.parseFloat(m.group(4)), 0.01);
                assertEquals(tile, Float.parseFloat(m.group(5)), 0.01);
                rows.computeIfAbsent(Float.parseFloat(m.group(3)), y -> new ArrayList<>()).add(Float.parseFloat(m.group(2)));
            }
            assertEquals(Math.min(n, 9), count);

            StringBuilder shape = new StringBuilder();
            float y = 0;
            for (Map.Entry<Float, List<Float>> row : rows.entrySet()) {
                List<Float> xs = row.getValue();
                shape.append(shape.length() == 0 ? "" : " ").append(xs.size());
                // The left margin equals the right one. For n = 2, with tile 91, x is 6 and 103,
                // and 200 - 103 - 91 = 6.
                assertEquals(xs.get(0), 200 - xs.get(xs.size() - 1) - tile, 0.01);
                for (int i = 1; i < xs.size(); i++) {
                    assertEquals(tile + 6, xs.get(i) - xs.get(i - 1), 0.01);
                }
                if (y > 0) {
                    // Consecutive rows are tile + 6 apart; for 2 columns that is 97.
                    assertEquals(tile + 6, row.getKey() - y, 0.01);
                }
                y = row.getKey();
            }
            assertEquals(shapes[n - 1], shape.toString());
            // The top margin equals the bottom one. For n = 2 the single row sits at y = 54.5, and
            // 200 - 54.5 - 91 = 54.5.
            assertEquals(rows.firstKey(), 200 - y - tile, 0.01);
        }
    }
}
