/*
 * Declares the user-center surface: setup with a Context, customer and floating-view entry points,
 * float window control and activity-result forwarding. Show, hide and release declare checked
 * Exception, so callers must handle it.
 */
package com.velvonex.sdk.iapi.account;

import android.content.Context;
import android.content.Intent;

import com.velvonex.sdk.bean.RoleInfo;

public interface IUserCenter {

    void init(Context context);

    void gotoCustomer(RoleInfo roleInfo);

    void gotoFloatView(Context context, boolean visibleFloat);

    void gotoJapanFloatView(Context context, String userId);

    void showFloatWindow(Context context) throws Exception;

    void hideFloatWindow(Context context) throws Exception;

    void release() throws Exception;

    void onActivityResult(final int requestCode, int resultCode, Intent data);

}
