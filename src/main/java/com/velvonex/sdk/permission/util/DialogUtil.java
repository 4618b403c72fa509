/*
 * Singleton helper that builds and shows a two-button AlertDialog with a title and message. It
 * forwards the chosen button to an OnDialogClickListener.
 */
package com.velvonex.sdk.permission.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velvonex.sdk.core.R;

/**
 * 通用的是/否弹窗
 */
public class DialogUtil {

    private static DialogUtil instance;

    private DialogUtil() {
    }

    /**
     * synchronized keeps two threads from each creating an instance on first use.
     */
    public static synchronized DialogUtil getInstance() {
        if (instance == null) {
            instance = new DialogUtil();
        }
        return instance;
    }

    /**
     * Must run on the main thread with an Activity context. Not cancelable, so exactly one of
     * confirm or quit is called.
     */
    public void showYesOrNoDialog(Context context, String title, String msg, final OnDialogClickListener listener) {
        // The button labels come from the string resources velvonex_yes_text and velvonex_no_text.
        // Each call builds and shows a new dialog, so calling twice stacks two dialogs.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.velvonex_yes_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The listener may be null; the dialog then simply closes with no further
                        // action.
                        if (listener != null) {
                            listener.confirm();
                        }
                    }
                })
                .setNegativeButton(R.string.velvonex_no_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // As with the positive button, a null listener just closes the dialog.
                        if (listener != null) {
                            listener.quit();
                        }
                    }
                })
                .show();
    }

    /**
     * The positive button maps to confirm and the negative to quit. Both are called after the
     * dialog is dismissed.
     */
    public interface OnDialogClickListener {
        void confirm();

        void quit();
    }
}
