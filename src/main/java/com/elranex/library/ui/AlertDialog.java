/*
 * Wraps the platform AlertDialog with a title, a message, an always-present positive button and a
 * negative button that appears only when showNegative is true. Both buttons route to
 * onButtonClick, which closes the dialog and then reports the stored requestCode and which button
 * was pressed. listener may be null, in which case clicks only close the dialog.
 */
package com.elranex.library.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.elranex.wecare.R;

/**
 * 提示框：标题、内容、确定按钮，可选取消按钮。点击按钮后关闭并回调 listener
 */
public class AlertDialog extends android.app.AlertDialog {

    /**
     * 按钮点击回调
     */
    public interface OnDialogButtonClickListener {
        /**
         * @param requestCode 创建时传入的 requestCode，用来区分多个对话框
         * @param isPositive  true: 确定；false: 取消
         */
        void onDialogButtonClick(int requestCode, boolean isPositive);
    }

    private final int requestCode;
    private final OnDialogButtonClickListener listener;

    /**
     * @param showNegative 是否显示取消按钮
     */
    public AlertDialog(Context context, String title, String message, boolean showNegative,
                       int requestCode, OnDialogButtonClickListener listener) {
        super(context);
        this.requestCode = requestCode;
        this.listener = listener;

        setTitle(title);
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(R.string.library_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onButtonClick(true);
            }
        });
        if (showNegative) {
            setButton(BUTTON_NEGATIVE, context.getString(R.string.library_negative), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onButtonClick(false);
                }
            });
        }
    }

    private void onButtonClick(boolean isPositive) {
        // Dismisses before calling back, so the dialog is closed even when listener is null or
        // throws.
        dismiss();
        if (listener != null) {
            listener.onDialogButtonClick(requestCode, isPositive);
        }
    }
}
