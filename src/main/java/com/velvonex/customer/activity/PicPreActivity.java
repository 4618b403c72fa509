/*
 * Opened from the chat's attachment list to preview one picture; it keeps no state of its own and
 * reads the intent's address once, when created.
 */
package com.velvonex.customer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velvonex.customer.R;
import com.velvonex.sdk.utils.BitmapUtils;

/**
 * Shows an attachment picture (extra "picUrl") at full size; a tap closes it.
 */
public class PicPreActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the lookup below returns null.
        setContentView(R.layout.velvonex_pic_preview);
        ImageView picture = findViewById(R.id.pic_preview);
        BitmapUtils.glideImageview(this, getIntent().getStringExtra("picUrl"), picture);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to the screen that started this preview.
                finish();
            }
        });
    }
}
