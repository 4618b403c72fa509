package com.velvonex.sdk.iapi;

import android.content.Context;
import android.content.Intent;

/**
 * Common part of every action built from action.properties. VelvonexSDK offers each activity result
 * to the actions whose isHandleActivityResult accepts its request code.
 */
public interface IAction {

    int getActionRequestCode();

    boolean isHandleActivityResult(int requestCode);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void setGameContext(Context context);

    Context getGameContext();

}
