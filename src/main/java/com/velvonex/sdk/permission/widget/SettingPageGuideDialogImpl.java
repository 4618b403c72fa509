package com.velvonex.sdk.permission.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velvonex.sdk.core.R;
import com.velvonex.sdk.permission.api.SettingPageGuideExecutor;
import com.velvonex.sdk.permission.entity.PermissionParam;

import java.util.List;

/**
 * 提示如何在设置界面开启权限的弹窗：再申请一次，或者退出游戏
 */
public class SettingPageGuideDialogImpl {

    private static SettingPageGuideDialogImpl instance;

    private SettingPageGuideDialogImpl() {
    }

    public static synchronized SettingPageGuideDialogImpl getInstance() {
        if (instance == null) {
            instance = new SettingPageGuideDialogImpl();
        }
        return instance;
    }

    public void showDialog(Context context, List<PermissionParam> deniedPermissions, final SettingPageGuideExecutor executor) {
        StringBuilder msg = new StringBuilder(context.getString(R.string.velvonex_permission_setting_guide_tip));
        for (PermissionParam permissionParam : deniedPermissions) {
            msg.append("\n").append(permissionParam.getDeniedText());
        }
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
