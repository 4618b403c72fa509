/*
 * Contract for telling the user about required permissions, then resuming or cancelling through
 * the supplied executor.
 */
package com.pelvero.jz3d.permission.api;

import android.content.Context;

import com.pelvero.jz3d.permission.PermissionParam;

import java.util.List;

public interface ISettingPageDialog
{
    void showDialog(Context context, List<PermissionParam> necessaryList, ISettingPageExecutor executor);
}
