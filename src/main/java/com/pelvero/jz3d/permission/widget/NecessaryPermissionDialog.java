/*
 * Tells the user which required permissions are missing and lets them choose between two paths:
 * the exit button calls cancel and the settings button calls resume on the executor. A lazily
 * created shared instance comes from getInstance, and showDialog builds the message from each
 * entry's necessary text. The dialog is not cancelable, so one of the two buttons is the only way
 * the executor hears back.
 */
package com.pelvero.jz3d.permission.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvero.jz3d.permission.PermissionParam;
import com.pelvero.jz3d.permission.api.ISettingPageDialog;
import com.pelvero.jz3d.permission.api.ISettingPageExecutor;
import com.pelvero.jz3d.utils.LanguageUtil;

import java.util.List;

/**
 * 必要的权限提示
 */
public class NecessaryPermissionDialog implements ISettingPageDialog
{
    private static NecessaryPermissionDialog instance;

    private NecessaryPermissionDialog()
    {
    }

    /**
     * The check and creation run entirely under the class lock, so every caller shares one
     * instance.
     */
    public static NecessaryPermissionDialog getInstance()
    {
        synchronized (NecessaryPermissionDialog.class)
        {
            if (instance == null)
            {
                synchronized (NecessaryPermissionDialog.class)
                {
                    instance = new NecessaryPermissionDialog();
                }
            }
            return instance;
        }
    }

    @Override
    public void showDialog(Context context, List<PermissionParam> necessaryList, final ISettingPageExecutor executor)
    {
        StringBuilder msg = new StringBuilder();
        msg.append(LanguageUtil.getString("permission_deny_content_necessary"));
        msg.append("\n");
        // Like the denied dialog, this joins entries with newlines and adds none after the last.
        // One entry X yields the heading, a newline, X. An empty list yields the heading and a
        // trailing newline.
        int size = necessaryList.size();
        for (int i = 0; i < size; i++)
        {
            msg.append(necessaryList.get(i).getNecessaryText());
            if (i < size - 1)
            {
                msg.append("\n");
            }
        }
        String title = LanguageUtil.getString("permission_deny_title");
        String exit = LanguageUtil.getString("permission_exit");
        String setting = LanguageUtil.getString("permission_goset");
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(msg.toString())
                .setPositiveButton(exit, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        executor.cancel();
                    }
                })
                .setNegativeButton(setting, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        executor.resume();
                    }
                })
                .show();
    }
}
