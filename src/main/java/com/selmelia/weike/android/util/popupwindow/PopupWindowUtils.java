/*
 * Builds a menu Dialog anchored to the bottom of the screen but does not show it. A grey vertical
 * layout holds 50dp white rows: an optional grey title, one row per item, then a separate Cancel
 * row. The gaps between rows let the grey background show through as dividers. The window is made
 * transparent, full width and placed at the bottom. Item rows only call the listener at the same
 * index; Cancel calls cancelListener or, when that is null, dismisses the menu.
 */
package com.selmelia.weike.android.util.popupwindow;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 底部弹出的选项菜单：可选标题、一列选项和“取消”按钮。返回的 Dialog 由调用方 show/dismiss；
 * 点击选项只调用对应的 OnPopupItemClick，菜单是否关闭由监听决定。
 */
public class PopupWindowUtils {

    /**
     * Used for items without a color and for the Cancel row.
     */
    private static final String DEFAULT_ITEM_COLOR = "#333333";

    /**
     * 选项点击监听
     */
    public interface OnPopupItemClick {
        void onClick();
    }

    /**
     * 创建菜单（不显示）
     *
     * @param itemNames 选项文字
     * @param colorFlags 选项文字颜色（#rrggbb），按下标与选项对应，不足时沿用最后一个颜色
     * @param onPopupItemClicks 选项点击监听，按下标与选项对应
     * @param title 菜单标题，为空时不显示
     * @param cancelListener 点击“取消”时的监听，为 null 时只关闭菜单
     * @param cancelable 是否可用返回键或点击外部关闭
     */
    public static Dialog show(Context context, String[] itemNames, String[] colorFlags,
            final List<OnPopupItemClick> onPopupItemClicks, String title, final View.OnClickListener cancelListener,
            boolean cancelable) {
        // requestWindowFeature has to come before setContentView, so it runs first.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // This grey shows through the 1px margins and the 6dp gap above Cancel, which makes the
        // dividers.
        layout.setBackgroundColor(Color.parseColor("#eeeeee"));

        if (!TextUtils.isEmpty(title)) {
            // The title row has no click listener and uses smaller 14sp text.
            TextView titleView = createItem(context, title, "#999999");
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            addRow(context, layout, titleView);
        }
        for (int i = 0; i < itemNames.length; i++) {
            String color = DEFAULT_ITEM_COLOR;
            // The clamped index reuses the last color: with 2 colors and 4 items, items 2 and 3
            // take colorFlags[1]. A null or empty array uses the default. Each entry goes to
            // Color.parseColor, which throws on an unparseable string.
            if (colorFlags != null && colorFlags.length > 0) {
                color = colorFlags[Math.min(i, colorFlags.length - 1)];
            }
            TextView item = createItem(context, itemNames[i], color);
            // Copied into a final local so each anonymous listener keeps its own index.
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null list, a list that is too short or a null entry makes the click do
                    // nothing, and the menu stays open.
                    if (onPopupItemClicks != null && index < onPopupItemClicks.size() && onPopupItemClicks.get(index) != null) {
                        onPopupItemClicks.get(index).onClick();
                    }
                }
            });
            addRow(context, layout, item);
        }

        TextView cancel = createItem(context, "取消", DEFAULT_ITEM_COLOR);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    // When a listener is set, closing the menu is left to it.
                    cancelListener.onClick(v);
                } else {
                    dialog.dismiss();
                }
            }
        });
        // Added directly rather than through addRow, so Cancel gets a 6dp gap instead of 1px.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 50));
        cancelParams.topMargin = dp(context, 6);
        layout.addView(cancel, cancelParams);

        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        Window window = dialog.getWindow();
        // The transparent background removes the default dialog frame; Gravity.BOTTOM with
        // MATCH_PARENT width docks the menu to the bottom edge.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private static TextView createItem(Context context, String text, String color) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(Color.parseColor(color));
        item.setBackgroundColor(Color.WHITE);
        return item;
    }

    /**
     * 加一行，行与行之间留 1px 的分隔
     */
    private static void addRow(Context context, LinearLayout layout, TextView row) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 50));
        // The first row gets no top margin, so there is no gap above it.
        if (layout.getChildCount() > 0) {
            params.topMargin = 1;
        }
        layout.addView(row, params);
    }

    private static int dp(Context context, int dp) {
        // Truncates the result; at density 1.5, dp(50) is 75 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
