package com.velvonex.sdk.permission.api;

/**
 * 权限申请页面的结果回调
 */
public interface PermissionRequestCallback {

    /**
     * @param resultCode 0 all granted, 1 all denied, 2 mixed, 3 recompute from the grant state,
     *                   4 the user chose to exit the game
     */
    void callback(int resultCode);
}
