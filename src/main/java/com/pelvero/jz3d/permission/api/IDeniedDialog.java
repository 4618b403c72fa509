/*
 * Contract for showing the user which permissions were denied, then handing control back through
 * the supplied executor.
 */
package com.pelvero.jz3d.permission.api;

import android.content.Context;

import com.pelvero.jz3d.permission.PermissionParam;

import java.util.List;

public interface IDeniedDialog
{
    void showDialog(Context context, List<PermissionParam> deniedList, IDeniedExecutor executor);
}
