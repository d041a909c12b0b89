/*
 * Builds a share-confirmation dialog in code and shows it. A vertical layout holds a grey row with
 * an optional Glide-loaded icon and a two-line title, followed by an EmotionEditText with id
 * R.id.saySomething. The two buttons of the AlertDialog pass this whole layout to the caller's
 * listeners, which can find the input by its id. The dialog is already showing when it is
 * returned.
 */
package com.selmelia.weike.android.util.alterdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.inputbox.EmotionEditText;

/**
 * 把公众号页面分享到学习圈的对话框：显示分享图标和标题，下面是“说点什么”的输入框
 * （id 为 R.id.saySomething），确定、取消两个按钮。监听收到的 view 是对话框内容，可从中取输入的文字。
 */
public class AlterDialogForShareGzhToLearn {

    /**
     * 确定（分享）按钮监听
     */
    public interface OkOnclickListener {
        /**
         * view is the dialog's content layout, not the button that was clicked.
         */
        void onClick(View view, DialogInterface dialog, int which);
    }

    /**
     * 取消按钮监听
     */
    public interface CancelOnclickListener {
        void onClick(View view, DialogInterface dialog, int which);
    }

    /**
     * @param title 对话框标题
     * @param shareTitle 被分享页面的标题
     * @param shareIcon 被分享页面的图标地址，为空时不显示图标
     */
    public static Dialog show(Context context, String title, String shareTitle, String shareIcon,
            final OkOnclickListener okListener, final CancelOnclickListener cancelListener) {
        // Bottom padding is 0 because the dialog's button bar follows the content.
        int padding = dp(context, 16);
        final LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, 0);

        LinearLayout shareRow = new LinearLayout(context);
        shareRow.setOrientation(LinearLayout.HORIZONTAL);
        shareRow.setGravity(Gravity.CENTER_VERTICAL);
        shareRow.setBackgroundColor(Color.parseColor("#f2f2f2"));
        shareRow.setPadding(dp(context, 8), dp(context, 8), dp(context, 8), dp(context, 8));
        // When the icon URL is empty, the title alone fills the row.
        if (!TextUtils.isEmpty(shareIcon)) {
            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(context, 48), dp(context, 48));
            iconParams.rightMargin = dp(context, 8);
            shareRow.addView(icon, iconParams);
            // Glide loads the image asynchronously into the icon; dontAnimate skips the fade-in.
            Glide.with(context).load(shareIcon).dontAnimate().into(icon);
        }
        TextView shareTitleView = new TextView(context);
        shareTitleView.setText(shareTitle);
        shareTitleView.setTextColor(Color.parseColor("#333333"));
        // Long titles are cut to two lines and end with an ellipsis.
        shareTitleView.setMaxLines(2);
        shareTitleView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 lets the title take all the width left beside the 48dp icon.
        shareRow.addView(shareTitleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        content.addView(shareRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        EmotionEditText saySomething = new EmotionEditText(context);
        // This id is what lets listeners call findViewById(R.id.saySomething) on the content view
        // they receive.
        saySomething.setId(R.id.saySomething);
        saySomething.setHint("说点什么吧...");
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        editParams.topMargin = dp(context, 10);
        content.addView(saySomething, editParams);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setPositiveButton("分享", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (okListener != null) {
                            // content is final so the anonymous listener can pass it on; the
                            // AlertDialog closes itself after a button click.
                            okListener.onClick(content, dialog, which);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cancelListener != null) {
                            cancelListener.onClick(content, dialog, which);
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Converts dp to pixels for the current density and truncates the result; at density 2.0,
     * dp(16) is 32 px.
     */
    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
