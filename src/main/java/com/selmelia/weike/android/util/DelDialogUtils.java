/*
 * Builds and shows an AlertDialog list with a single row holding the action text. Tapping that row
 * passes the row view, the dialog and the position to the caller's listener; a null listener makes
 * the tap do nothing here. Touching outside the dialog cancels it.
 */
package com.selmelia.weike.android.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 单项操作框（如长按群聊后的“从通讯录移出”）：只有一个选项，点击时调用监听，由监听关闭对话框。
 */
public class DelDialogUtils {

    /**
     * 选项点击监听
     */
    public interface OkOnclickListner {
        void onClick(View view, DialogInterface dialog, int which);
    }

    public static Dialog show(Context context, String actionText, final OkOnclickListner okListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setItems(new String[] { actionText }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (okListener != null) {
                            AlertDialog alertDialog = (AlertDialog) dialog;
                            // which is 0 for the only row. The list or its child may be absent, so
                            // the listener must accept a null view.
                            View itemView = alertDialog.getListView() == null ? null : alertDialog.getListView().getChildAt(which);
                            okListener.onClick(itemView, dialog, which);
                        }
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }
}
