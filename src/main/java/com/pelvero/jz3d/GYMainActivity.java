/*
 * Main game activity. It builds an SdkApiBase bound to the UserSystemImpl singleton, then forwards
 * activity results and saved and restored state bundles to it, so the SDK layer sees the same
 * lifecycle events as the activity.
 */
package com.pelvero.jz3d;

import android.content.Intent;
import android.os.Bundle;

import com.pelvero.jz3d.sdk.api.SdkApiBase;

/**
 * @brief 游戏主 Activity
 */
public class GYMainActivity extends GYBaseActivity {

    @Override
    protected SdkApiBase initSdkApi() {
        return new SdkApiBase(this, UserSystemImpl.getInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdkApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sdkApi.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        sdkApi.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The SDK and the user system are torn down before super.onDestroy, while the activity is
        // still intact.
        sdkApi.onDestroy();
        UserSystemImpl.getInstance().onDestroy();
        super.onDestroy();
    }
}
