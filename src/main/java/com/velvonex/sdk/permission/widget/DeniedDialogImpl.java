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

    public static synchronized DeniedDialogImpl getInstance() {
        if (instance == null) {
            instance = new DeniedDialogImpl();
        }
        return instance;
    }

    public void showDialog(Context context, List<PermissionParam> deniedPermissions, final DeniedExecutor executor) {
        // The tip, then one line per denied permission.
        StringBuilder msg = new StringBuilder(context.getString(R.string.velvonex_permission_denied_tip));
        for (PermissionParam permissionParam : deniedPermissions) {
            msg.append("\n").append(permissionParam.getDeniedText());
        }
        // Not cancelable, so the page always goes on through one of the two choices.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.velvonex_permission_title)
                .setMessage(msg.toString())
                .setPositiveButton(R.string.velvonex_permission_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        executor.resume();
                    }
                })
                .setNegativeButton(R.string.velvonex_permission_refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        executor.cancel();
                    }
                })
                .show();
    }
}
