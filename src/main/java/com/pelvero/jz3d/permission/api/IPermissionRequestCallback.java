/*
 * Receives raw permission request results as parallel arrays of permission names and grant codes.
 */
package com.pelvero.jz3d.permission.api;

/**
 * 权限申请回调
 */
public interface IPermissionRequestCallback
{
    void callback(int requestCode, String[] permissions, int[] grantResults);
}
