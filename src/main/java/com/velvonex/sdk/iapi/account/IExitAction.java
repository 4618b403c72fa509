/*
 * Action that shows the exit confirmation and reports the player's choice through an ExitResult
 * callback.
 */
package com.velvonex.sdk.iapi.account;

import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.ExitResult;

public interface IExitAction extends IAction {

    void invokeExitUI(ApiCallBack<ExitResult> callback);

}
