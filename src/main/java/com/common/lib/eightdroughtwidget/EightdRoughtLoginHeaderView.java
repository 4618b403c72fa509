/*
 * Header row inflated by resource name whose back button can be hidden or given a click handler by
 * the host screen.
 */
package com.common.lib.eightdroughtwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.common.lib.eightdroughtutils.ResourceIds;

public class EightdRoughtLoginHeaderView extends LinearLayout {

    private View backButton;

    public EightdRoughtLoginHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
        bindViews();
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(ResourceIds.getLayoutId(getContext(),"layout_login_header"), this, true);
    }

    private void bindViews() {
        backButton = findViewById(ResourceIds.getViewId(getContext(),"iv_login_back"));
    }

    public void hideBackButton(){
        // GONE also removes the button's space from the layout.
        backButton.setVisibility(GONE);
    }

    public void setLeftBtnClickListener(OnClickListener onClickListener) {
        // Replaces any click listener set earlier on the back button.
        backButton.setOnClickListener(onClickListener);
    }
}
