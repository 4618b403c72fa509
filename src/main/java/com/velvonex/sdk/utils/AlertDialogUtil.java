/*
 * Builds and shows a two-button AlertDialog on the given Activity. Its button clicks become
 * IAlertDialogInterface.onButtonClick calls: 0 for the positive button and 1 for the negative one.
 */
package com.velvonex.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import com.velvonex.sdk.iapi.common.IAlertDialogInterface;

public class AlertDialogUtil {

    /**
     * 两个按钮的确认框 : 点确认回调 onButtonClick(0) , 点取消回调 onButtonClick(1) ; title 可为 null , 按钮背景可为 null
     */
    public static void showConfirmDialog(Activity activity, final IAlertDialogInterface dialogInterface, String title, String msg,
                                         String yes, String no, Drawable yesBg, Drawable noBg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A null title skips setTitle, which leaves the dialog with no title bar.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogInterface.onButtonClick(0);
            }
        });
        builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogInterface.onButtonClick(1);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // The dialog's buttons only exist once it has been shown, so getButton comes after show();
        // before that it would return null and there would be nothing to style.
        if (yesBg != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackground(yesBg);
        }
        if (noBg != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackground(noBg);
        }
    }
}
