/*
 * Handles the reply to the verify screen's send-code request, keeping the activity and the address
 * that the next screen needs. Failure closes the dialog and shows a network error; success logs
 * the reply.
 */
package com.common.lib.eightdroughtsdk;

import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtutils.Logger;
import com.common.lib.eightdroughtutils.ToastUtil;
import com.common.lib.eightdroughtwidget.LoadingDialogManager;

class EightdRoughtEmailVerifyActivity$SendEmailCallback extends EightdRoughtCallBackUtil.CallBackStringWarp {
    final EightdRoughtEmailVerifyActivity verifyActivity;
    final String email;

    EightdRoughtEmailVerifyActivity$SendEmailCallback(EightdRoughtEmailVerifyActivity verifyActivity, String str) {
        this.verifyActivity = verifyActivity;
        this.email=str;
    }

    @Override
    public void onFailureData(int i, String str) {
        LoadingDialogManager.dismissAllAfter(3);
        Logger.error("请求结果", str);
        ToastUtil.showNetworkError(this.verifyActivity.activity);
    }

    @Override
    public void onResponseData(String str) {
        Logger.error("请求结果", str);
        // Navigation is deferred to the dismiss callback, so the code screen opens only after the
        // dialog has finished closing.
        LoadingDialogManager.dismissAllAnimated(2, new EightdRoughtEmailVerifyActivity$SendEmailCallback$DismissCallback(this));
    }
}
