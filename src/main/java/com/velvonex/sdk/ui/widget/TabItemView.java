package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvonex.sdk.fanti.R;

/**
 * Custom view of one tab of the portrait user center: the icon above the title. It starts in the
 * normal look; UserCenterPortraitActivity switches the colour and icon on selection.
 */
public class TabItemView extends LinearLayout {
    private ImageView mImageView;
    private TextView mTextView;

    /**
     * index is the tab's position; the activity reads it back from TabLayout.Tab, so it is not
     * kept here.
     */
    public TabItemView(Context context, String title, int iconResId, int index) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.velvonex_tab_item_view, this);
        mImageView = findViewById(R.id.tab_item_icon);
        mTextView = findViewById(R.id.tab_item_text);
        mImageView.setImageResource(iconResId);
        mTextView.setText(title);
    }

    public void setTextViewColor(int color) {
        mTextView.setTextColor(color);
    }

    public void setImageViewRes(int resId) {
        mImageView.setImageResource(resId);
    }
}
