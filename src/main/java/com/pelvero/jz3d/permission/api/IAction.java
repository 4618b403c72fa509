/*
 * Callback contract that receives a request code with the granted and denied permission lists
 * together in one call.
 */
package com.pelvero.jz3d.permission.api;

import com.pelvero.jz3d.permission.PermissionParam;

import java.util.List;

/**
 * 处理回调事件
 */
public interface IAction
{
    void onAction(int requestCode, List<PermissionParam> grantedList, List<PermissionParam> deniedList);
}
