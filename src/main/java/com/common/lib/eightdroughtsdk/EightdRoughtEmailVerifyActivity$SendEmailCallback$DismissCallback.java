/*
 * Runs once the loading dialog closes after a verification email was sent successfully: it opens
 * the code-entry screen for the same address and finishes the email-entry activity, so back skips
 * it.
 */
package com.common.lib.eightdroughtsdk;

import com.common.lib.eightdroughtwidget.LoadingDialogManager;

class EightdRoughtEmailVerifyActivity$SendEmailCallback$DismissCallback implements LoadingDialogManager.DismissCallback {

    final EightdRoughtEmailVerifyActivity$SendEmailCallback sendEmailCallback;

    EightdRoughtEmailVerifyActivity$SendEmailCallback$DismissCallback(EightdRoughtEmailVerifyActivity$SendEmailCallback callback) {
        this.sendEmailCallback = callback;
    }

    @Override
    public void dismiss() {
        EightdRoughtEmailVcodeActivity.start(this.sendEmailCallback.verifyActivity, this.sendEmailCallback.email);
        this.sendEmailCallback.verifyActivity.finish();
    }
}
