/*
 * Builds a second-chance explanation dialog for denied permissions, with a go-to-settings button
 * wired to execute and a cancel button wired to cancel on the executor. Unlike the other dialogs,
 * it is not a singleton. It does not call show itself: the configured builder is passed to
 * UtilsHelper.sendHandlerEvent with event code 1. Both handlers receive the same Context that was
 * passed in.
 */
package com.pelvero.jz3d.permission.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvero.jz3d.permission.PermissionParam;
import com.pelvero.jz3d.permission.api.IRationalExecutor;
import com.pelvero.jz3d.permission.api.IRationale;
import com.pelvero.jz3d.utils.LanguageUtil;
import com.pelvero.jz3d.utils.UtilsHelper;

import java.util.List;

/**
 * 用户拒绝二次解释的弹窗
 */
public final class RationaleDialogImpl implements IRationale
{
    @Override
    public void showRationale(final Context context, List<PermissionParam> deniedList, final IRationalExecutor executor)
    {
        StringBuilder textBuilder = new StringBuilder();
        // Every entry, including the last, is followed by a newline. Entries A and B produce A, a
        // newline, B, a newline.
        for(PermissionParam param: deniedList)
        {
            textBuilder.append(param.getDeniedText()).append("\n");
        }
        String title = LanguageUtil.getString("permission_deny_title");
        String gotoSetting = LanguageUtil.getString("permission_goset");
        String cancel = LanguageUtil.getString("permission_cancel");
        //在MainActivity里面用new AlertDialog创建对话框可以不用这样写,放在子线程里面创建,会报错
		UtilsHelper.sendHandlerEvent(1,new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(textBuilder.toString())
                .setPositiveButton(gotoSetting, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // The dialog is dismissed before the executor runs, and the same context
                        // is passed back to it.
                        executor.execute(context);
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        executor.cancel(context);
                    }
                }));
    }
}
