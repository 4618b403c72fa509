/*
 * Supplies empty bodies for the initViews, initData, setContentLayout, initExtras, bindListeners
 * and onClick hooks, so it sets no layout and does nothing itself.
 */
package com.common.lib.eightdroughtsdk;

import android.view.View;

public class EightdRoughtSdkplatformActivity extends BaseActivity {
    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setContentLayout() {

    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    public void onClick(View view) {

    }
}
