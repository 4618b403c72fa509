/*
 * Shows the dialog for permissions the user has just denied, and holds the static show that the
 * never-ask and setting-guide dialogs also build on. The lazily created singleton only passes the
 * denied-case title, tip and button strings to show. Allow runs executor.resume and refuse runs
 * executor.cancel.
 */
package com.velvonex.sdk.permission.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velvonex.sdk.core.R;
import com.velvonex.sdk.permission.api.DeniedExecutor;
import com.velvonex.sdk.permission.entity.PermissionParam;

import java.util.List;

/**
 * 用户拒绝授权后的弹窗：重新申请，或者拒绝（转到设置引导）
 */
public class DeniedDialogImpl {

    private static DeniedDialogImpl instance;

    private DeniedDialogImpl() {
    }

    /**
     * Synchronized, so two threads calling at once cannot each create an instance.
     */
    public static synchronized DeniedDialogImpl getInstance() {
        if (instance == null) {
            instance = new DeniedDialogImpl();
        }
        return instance;
    }

    public void showDialog(Context context, List<PermissionParam> deniedPermissions, DeniedExecutor executor) {
        show(context, R.string.velvonex_permission_title, R.string.velvonex_permission_denied_tip, deniedPermissions,
                R.string.velvonex_permission_allow, R.string.velvonex_permission_refuse, executor::resume, executor::cancel);
    }

    /**
     * The permission dialogs: a tip, then one line per denied permission. Not cancelable, so the page
     * always goes on through one of the two choices.
     */
    static void show(Context context, int title, int tip, List<PermissionParam> deniedPermissions,
                     int yes, int no, final Runnable onYes, final Runnable onNo) {
        // The tip comes first, then each denied permission's text on its own line. For two
        // permissions A and B the message is tip, "\n", A, "\n", B. An empty list leaves the tip
        // alone.
        StringBuilder msg = new StringBuilder(context.getString(tip));
        for (PermissionParam permissionParam : deniedPermissions) {
            msg.append("\n").append(permissionParam.getDeniedText());
        }
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(msg.toString())
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed before the callback runs, so the dialog is gone before
                        // whatever the executor does next, such as showing another dialog.
                        dialog.dismiss();
                        onYes.run();
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same order as the positive button: dismiss first, then hand control to
                        // the cancel path.
                        dialog.dismiss();
                        onNo.run();
                    }
                })
                .show();
    }
}
