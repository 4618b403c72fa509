package com.velvonex.sdk.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.core.R;
import com.velvonex.sdk.iapi.account.IExitAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.ExitResult;
import com.velvonex.sdk.utils.Log;

/**
 * The exitAction of action.properties: asks the player to confirm leaving the game and answers the
 * game's callback. Code 0 means the player confirmed (the game then closes itself), code 1 that the
 * player stays (cancel button or back key). The action starts no activity, so it takes no activity
 * results.
 */
public class ExitAction implements IExitAction {

    public static final int EXIT_CONFIRM = 0;
    public static final int EXIT_CANCEL = 1;
    private static final int EXIT_REQUEST_CODE = 1002;
    private static ExitAction instance;
    private Context mGameContext;

    private ExitAction() {

    }

    /**
     * Lazy singleton without locking; created from the main thread by ActionClassConfiguration.
     */
    public static ExitAction getInstance() {
        if (instance == null) {
            instance = new ExitAction();
        }
        return instance;
    }

    @Override
    public void invokeExitUI(final ApiCallBack<ExitResult> callBack) {
        Log.d("ExitAction invokeExitUI");
        // The game may call from its own thread; the dialog is built on the main thread, on the game
        // activity that onStart gave through setGameContext.
        VelvonexSDK.newInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showExitDialog(callBack);
            }
        });
    }

    private void showExitDialog(final ApiCallBack<ExitResult> callBack) {
        new AlertDialog.Builder(mGameContext)
                .setMessage(R.string.exit_game_confirm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onFinished(EXIT_CONFIRM, new ExitResult("exit"));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.onFinished(EXIT_CANCEL, new ExitResult("cancel"));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callBack.onFinished(EXIT_CANCEL, new ExitResult("cancel"));
                    }
                })
                .show();
    }

    @Override
    public int getActionRequestCode() {
        return EXIT_REQUEST_CODE;
    }

    @Override
    public boolean isHandleActivityResult(int requestCode) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Never offered a result: isHandleActivityResult accepts no request code.
    }

    @Override
    public void setGameContext(Context context) {
        mGameContext = context;
    }

    @Override
    public Context getGameContext() {
        return mGameContext;
    }
}
