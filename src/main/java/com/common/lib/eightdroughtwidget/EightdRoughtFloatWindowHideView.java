/*
 * Small panel inflated from a left or a right layout: side 0 picks the left one and any other
 * value the right one. Its icon brings the floating window back to its small form. The layout and
 * the icon id are looked up by name through ResourceUtils at runtime.
 */
package com.common.lib.eightdroughtwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.lib.eightdroughtutils.ResourceUtils;

public class EightdRoughtFloatWindowHideView extends LinearLayout {
    private Context context;

    private ImageView hideIcon;

    public EightdRoughtFloatWindowHideView(Context context, int side) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(side == 0 ? ResourceUtils.getResourceId(this.context, "sysdk_layout_hide_float_left", "layout") : ResourceUtils.getResourceId(this.context, "sysdk_layout_hide_float_right", "layout"), this);
        hideIcon = (ImageView) findViewById(ResourceUtils.getResourceId(this.context, "sy_hide_float_iv", "id"));
        bindClickListener();
    }

    private void bindClickListener() {
        hideIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Views are removed before the small view is shown, so the small view is shown on
                // its own.
                FloatWindowManager.removeAllViews(context);
                FloatWindowManager.showSmallView(context);
            }
        });
    }
}
