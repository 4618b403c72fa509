package com.velvonex.sdk.permission.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velvonex.sdk.core.R;
import com.velvonex.sdk.permission.api.NeverAskSelectedExecutor;
import com.velvonex.sdk.permission.entity.PermissionParam;

import java.util.List;

/**
 * 用户选择了不再询问后的弹窗：系统不会再弹出申请，只能去设置页面开启，或者退出游戏
 */
public class NeverAskSelectedDialogImpl {

    private static NeverAskSelectedDialogImpl instance;

    private NeverAskSelectedDialogImpl() {
    }

    public static synchronized NeverAskSelectedDialogImpl getInstance() {
        if (instance == null) {
            instance = new NeverAskSelectedDialogImpl();
        }
        return instance;
    }

    public void showDialog(Context context, List<PermissionParam> deniedPermissions, final NeverAskSelectedExecutor executor) {
        StringBuilder msg = new StringBuilder(context.getString(R.string.velvonex_never_ask_tip));
        for (PermissionParam permissionParam : deniedPermissions) {
            msg.append("\n").append(permissionParam.getDeniedText());
        }
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.velvonex_never_ask_title)
                .setMessage(msg.toString())
                .setPositiveButton(R.string.velvonex_permission_go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        executor.resume();
                    }
                })
                .setNegativeButton(R.string.velvonex_permission_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        executor.cancel();
                    }
                })
                .show();
    }
}
