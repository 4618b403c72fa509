package com.velvonex.sdk.iapi.common;

public interface IAlertDialogInterface {

    /**
     * @param which 0 for the positive (confirm) button
     */
    void onButtonClick(int which);

}
