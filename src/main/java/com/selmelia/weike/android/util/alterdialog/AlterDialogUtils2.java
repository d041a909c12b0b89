/*
 * Shows a plain AlertDialog with a message and positive and negative buttons whose texts come from
 * the caller, and returns it already showing. Each click is forwarded with the clicked button's
 * view, looked up through CommonDialogUtils.buttonOf, so these listeners get the same arguments as
 * the CommonDialogUtils listeners.
 */
package com.selmelia.weike.android.util.alterdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 确认框：提示文字加确认、取消两个按钮（如转发消息前的“确定发送给：…”）。
 */
public class AlterDialogUtils2 {

    /**
     * 确认按钮监听
     */
    public interface OkOnclickListner {
        void onClick(View view, DialogInterface dialog, int which);
    }

    /**
     * 取消按钮监听
     */
    public interface CancelOnclickListner {
        void onClick(View view, DialogInterface dialog, int which);
    }

    /**
     * Both buttons are always added, whatever their texts; with a null listener a click only
     * closes the dialog.
     */
    public static Dialog show(Context context, final OkOnclickListner okListener, final CancelOnclickListner cancelListener,
            String message, String okText, String cancelText) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (okListener != null) {
                            // The button view is null when the dialog is not an AlertDialog.
                            okListener.onClick(CommonDialogUtils.buttonOf(dialog, which), dialog, which);
                        }
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cancelListener != null) {
                            cancelListener.onClick(CommonDialogUtils.buttonOf(dialog, which), dialog, which);
                        }
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
