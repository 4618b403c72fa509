package com.velvonex.sdk.permission.api;

import com.velvonex.sdk.permission.entity.PermissionParam;

import java.util.List;

/**
 * 权限申请结果回调，由游戏实现
 */
public interface Action {

    /**
     * @param code    0 all granted, 1 all denied, 2 some granted and some denied
     * @param granted the granted permissions
     * @param denied  the permissions still not granted
     */
    void onAction(int code, List<PermissionParam> granted, List<PermissionParam> denied);
}
