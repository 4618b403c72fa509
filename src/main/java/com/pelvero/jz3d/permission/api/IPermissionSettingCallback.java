/*
 * Reports a request code and result code, with the permissions still ungranted and those granted
 * as separate lists.
 */
package com.pelvero.jz3d.permission.api;

import com.pelvero.jz3d.permission.PermissionParam;

import java.util.List;

public interface IPermissionSettingCallback
{
    void callback(int requestCode, int resultCode, List<PermissionParam> unGrantedList, List<PermissionParam> grantedList);
}
