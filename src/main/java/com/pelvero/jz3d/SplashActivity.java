/*
 * When the parent SDK splash reports it is finished, this starts GYMainActivity and finishes
 * itself, so back navigation does not return to the splash.
 */
package com.pelvero.jz3d;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * @brief Splash
 */
public class SplashActivity extends com.landenia.sdk.SplashActivity {

    @Override
    public void onSplashBefore(Context activity, Bundle bundle) {

    }

    @Override
    public void onSplashFinish() {
        startActivity(new Intent(this, GYMainActivity.class));
        finish();
    }
}
