/*
 * Shows an alert that lists each denied permission's text under a localized heading. getInstance
 * hands out one lazily created shared instance, and showDialog builds the message before
 * displaying the dialog. The dialog cannot be closed by the back key or an outside touch. Its
 * single button dismisses it and calls cancel on the executor.
 */
package com.pelvero.jz3d.permission.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvero.jz3d.permission.PermissionParam;
import com.pelvero.jz3d.permission.api.IDeniedDialog;
import com.pelvero.jz3d.permission.api.IDeniedExecutor;
import com.pelvero.jz3d.utils.LanguageUtil;

import java.util.List;

public class DeniedDialogImpl implements IDeniedDialog
{
    private static DeniedDialogImpl instance;

    private DeniedDialogImpl()
    {
    }

    /**
     * The instance is created on the first call. The whole check-and-create runs under the class
     * lock, so concurrent callers receive the same object.
     */
    public static DeniedDialogImpl getInstance()
    {
        synchronized (DeniedDialogImpl.class)
        {
            if (instance == null)
            {
                synchronized (DeniedDialogImpl.class)
                {
                    instance = new DeniedDialogImpl();
                }
            }
            return instance;
        }
    }

    @Override
    public void showDialog(Context context, List<PermissionParam> deniedList, final IDeniedExecutor executor)
    {
        StringBuilder msg = new StringBuilder();
        msg.append(LanguageUtil.getString("permission_deny_content")).append("\n");
        // Entries are joined with newlines, with none after the last. Entries A and B give the
        // heading, a newline, A, a newline, B. An empty list leaves only the heading and its
        // newline.
        int size = deniedList.size();
        for (int i = 0; i < size; i++)
        {
            msg.append(deniedList.get(i).getDeniedText());
            if (i < size - 1)
            {
                msg.append("\n");
            }
        }
        String title = LanguageUtil.getString("permission_deny_title");
        String ok = LanguageUtil.getString("permission_iknow");
        String setting = LanguageUtil.getString("permission_goset");
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(msg.toString())
                .setPositiveButton(ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // The executor is told only after the dialog is dismissed, so follow-up
                        // work does not run with the alert still on screen.
                        executor.cancel();
                    }
                }).show();
    }
}
