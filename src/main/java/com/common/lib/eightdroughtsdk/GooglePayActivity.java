/*
 * Receives purchase data through its intent and stores the consumer data in DataStore. It logs the
 * result code of a payment activity started with request code 1001. Destroying the activity
 * dismisses all loading dialogs.
 */
package com.common.lib.eightdroughtsdk;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.common.lib.DataStore;
import com.common.lib.eightdroughtentity.CosumerData;
import com.common.lib.eightdroughtwidget.LoadingDialogManager;

public class GooglePayActivity extends BaseActivity {
    private CosumerData consumerData;

    private void onGooglePayResult(int resultCode, Intent data) {
        Log.e("GooglePayActivity", "onGooglePayResult: resultCode    ----    >  " + resultCode);
    }


    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The product data extra is read, but its value is not kept; the serializable consumer
        // data is stored only when its extra is present.
        if (intent != null && intent.hasExtra("key_product_data")) {
            intent.getStringExtra("key_product_data");
        }
        if (intent != null && intent.hasExtra("key_cosumer_data")) {
            consumerData = (CosumerData) intent.getSerializableExtra("key_cosumer_data");
            DataStore.getInstance().setCosumerData(consumerData);
        }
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored after the base class handles them.
        if (requestCode == 1001) {
            onGooglePayResult(resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoadingDialogManager.dismissAll();
    }
}
