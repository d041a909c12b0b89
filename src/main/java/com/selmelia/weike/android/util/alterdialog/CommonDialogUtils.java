/*
 * Builds and shows a themed AlertDialog. The short show fills in cancelable true, the default
 * message color and no dismiss listener, then delegates to the full show. The full show sets only
 * what is given: a title, a colored message, and each of the three buttons whose text is
 * non-empty. It applies cancelable to both the back key and outside taps, and returns the dialog
 * already showing. Each button click passes the button view from buttonOf, the dialog and which to
 * the matching listener.
 */
package com.selmelia.weike.android.util.alterdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

/**
 * 通用提示框：提示文字加最多三个按钮（确定、取消、中间按钮）。按钮文字为空时不显示该按钮；
 * 点击按钮后调用对应监听，对话框随后关闭（监听里再 dismiss 也无妨）。
 */
public class CommonDialogUtils {

    /** 提示文字的默认颜色 */
    private static final int DEFAULT_MESSAGE_COLOR = Color.parseColor("#333333");

    /**
     * 确定按钮监听
     */
    public interface OkOnclickListner {
        /**
         * view is the clicked button as found by buttonOf, and it can be null.
         */
        void onClick(View view, DialogInterface dialog, int which);
    }

    /**
     * 取消按钮监听
     */
    public interface CancelOnclickListner {
        void onClick(View view, DialogInterface dialog, int which);
    }

    /**
     * 中间按钮监听
     */
    public interface NeutralOnclickListner {
        void onClick(View view, DialogInterface dialog, int which);
    }

    /**
     * 显示可取消的提示框，提示文字用默认颜色
     *
     * @param title 标题，为空时不显示标题
     */
    public static Dialog show(Context context, String message, String title, String okText, OkOnclickListner okListener,
            String cancelText, CancelOnclickListner cancelListener, String neutralText, NeutralOnclickListner neutralListener) {
        // Delegates with cancelable true, the default color and no dismiss listener.
        return show(context, true, message, DEFAULT_MESSAGE_COLOR, title, okText, okListener, cancelText, cancelListener,
                neutralText, neutralListener, null);
    }

    /**
     * 显示提示框
     *
     * @param cancelable 是否可用返回键或点击外部关闭
     * @param messageColor 提示文字颜色
     * @param title 标题，为空时不显示标题
     * @param dismissListener 对话框关闭时的监听，可为 null
     */
    public static Dialog show(Context context, boolean cancelable, String message, int messageColor, String title,
            String okText, final OkOnclickListner okListener, String cancelText, final CancelOnclickListner cancelListener,
            String neutralText, final NeutralOnclickListner neutralListener, DialogInterface.OnDismissListener dismissListener) {
        // Uses the light device-default alert theme, whatever the app's own theme is.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // A null message leaves out the message area; an empty message still sets an empty text.
        if (message != null) {
            SpannableString text = new SpannableString(message);
            // The span runs from 0 to the text length, so the whole message takes messageColor.
            text.setSpan(new ForegroundColorSpan(messageColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setMessage(text);
        }
        // A null or empty okText leaves out the button even when okListener is set; with okText
        // "OK" and a null listener, the button still shows and only closes the dialog.
        if (!TextUtils.isEmpty(okText)) {
            builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (okListener != null) {
                        okListener.onClick(buttonOf(dialog, which), dialog, which);
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(cancelText)) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cancelListener != null) {
                        cancelListener.onClick(buttonOf(dialog, which), dialog, which);
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(neutralText)) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (neutralListener != null) {
                        neutralListener.onClick(buttonOf(dialog, which), dialog, which);
                    }
                }
            });
        }
        // setCancelable covers the back key and setCanceledOnTouchOutside covers outside taps;
        // both follow the same flag.
        builder.setCancelable(cancelable);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        if (dismissListener != null) {
            // The listener fires on every close: a button click, a cancel or an explicit dismiss.
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.show();
        return dialog;
    }

    /**
     * 被点击的按钮控件
     */
    static View buttonOf(DialogInterface dialog, int which) {
        // getButton maps which (BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL) to its view;
        // any other DialogInterface gives null. Package-private so AlterDialogUtils2 can reuse it.
        return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : null;
    }
}
