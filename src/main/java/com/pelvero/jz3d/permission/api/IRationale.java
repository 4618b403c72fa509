/*
 * Contract for explaining denied permissions to the user a second time, then proceeding or
 * cancelling through the given executor.
 */
package com.pelvero.jz3d.permission.api;

import android.content.Context;

import com.pelvero.jz3d.permission.PermissionParam;

import java.util.List;

/**
 * 用户的拒绝二次解释
 */
public interface IRationale
{
    void showRationale(Context context, List<PermissionParam> deniedList, IRationalExecutor executor);
}
