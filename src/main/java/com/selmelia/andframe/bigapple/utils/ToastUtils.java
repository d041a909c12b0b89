package com.selmelia.andframe.bigapple.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Framework toast helper. Must be called on the UI thread. The app's util.ToastUtils extends it.
 */
public class ToastUtils {

    protected ToastUtils() {
    }

    /**
     * Shows the text as a short toast. A null text is shown as an empty toast.
     */
    public static void displayTextShort(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Shows the text as a long toast. A null text is shown as an empty toast.
     */
    public static void displayTextLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String text, int duration) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, text == null ? "" : text, duration).show();
    }
}
