/*
 * Keeps the SDK instance, a logout counter and the last init code in public fields so tests can
 * read them. onCreate sets the account callback, then calls init, then sdk.onCreate. Each
 * lifecycle and result callback is passed to the SDK: after super when starting or resuming, and
 * before super when pausing or destroying.
 */
package com.velvonex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.iapi.account.IAccountActionCallback;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.InitResult;
import com.velvonex.sdk.iapi.common.ISDKInterfaces;

/**
 * Example game activity for the Velvonex SDK: creates the SDK, sets the account callback, initialises
 * it and forwards the activity's lifecycle to it, as a game does.
 */
public class VelvonexExampleActivity extends Activity {

    public ISDKInterfaces sdk;
    public int accountLogouts;
    /**
     * Stays -1 until init's callback runs, so a test can tell a missing callback from any real
     * code such as 100 or 101.
     */
    public int initCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk = VelvonexSDK.newInstance();
        sdk.setAccountActionCallback(new IAccountActionCallback() {
            @Override
            public void onAccountLogout() {
                // Counted so tests can see how many logouts the SDK reported.
                accountLogouts++;
                System.out.println("[velvonex] account logout");
            }
        });
        sdk.init(this, new ApiCallBack<InitResult>() {
            @Override
            public void onFinished(int code, InitResult result) {
                initCode = code;
                System.out.println("[velvonex] init " + code + " " + result.getMessage());
            }
        });
        sdk.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume();
    }

    @Override
    protected void onPause() {
        sdk.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        sdk.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results reach the SDK after the platform has handled them.
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
