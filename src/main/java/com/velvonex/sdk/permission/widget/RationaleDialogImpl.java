package com.velvonex.sdk.permission.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velvonex.sdk.core.R;
import com.velvonex.sdk.permission.api.RationalExecutor;
import com.velvonex.sdk.permission.entity.PermissionParam;

import java.util.List;

/**
 * 申请前说明权限用途的弹窗
 */
public class RationaleDialogImpl {

    /**
     * Explains the use of each permission that has a rationale text; the choice goes to the
     * executor with the same context.
     */
    public void showRationale(final Context context, List<PermissionParam> permissions, final RationalExecutor executor) {
        StringBuilder msg = new StringBuilder(context.getString(R.string.velvonex_permission_rationale_tip));
        for (PermissionParam permissionParam : permissions) {
            if (permissionParam.isRational()) {
                msg.append("\n").append(permissionParam.getRationalText());
            }
        }
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.velvonex_permission_title)
                .setMessage(msg.toString())
                .setPositiveButton(R.string.velvonex_permission_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        executor.execute(context);
                    }
                })
                .setNegativeButton(R.string.velvonex_permission_refuse, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        executor.cancel(context);
                    }
                })
                .show();
    }
}
