/*
 * Top bar inflated by resource name, with a white background and a back button. By default the
 * back button finishes the hosting Activity, and setLeftBtnClickListener can replace that
 * behavior. Each measure pass forces the bar to full parent width and a 45dp height.
 */
package com.common.lib.eightdroughtwidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.eightdroughtutils.DensityUtil;
import com.common.lib.eightdroughtutils.ResourceIds;

public class EightdRoughtTopBarView extends LinearLayout implements View.OnClickListener {

    private FrameLayout backButton;

    public EightdRoughtTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
        bindViews();
        setBackgroundColor(Color.parseColor("#FFFFFF"));
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(ResourceIds.getLayoutId(getContext(),"view_topbar"), this, true);
    }

    private void bindViews() {
        TextView tvTitle = findViewById(ResourceIds.getViewId(getContext(),"tvTitle"));
        backButton = findViewById(ResourceIds.getViewId(getContext(),"imBack"));
        // The bar is its own click listener, so the default back action is handled in onClick.
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        // Finishing happens only when the view's context is an Activity; in any other case the
        // click does nothing.
        if(context instanceof Activity){
            ((Activity) context).finish();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Changes the existing layout params during each measure instead of creating new ones.
        getLayoutParams().width = LayoutParams.MATCH_PARENT;
        getLayoutParams().height = DensityUtil.dp2px(getContext(),45);
    }

    public void setLeftBtnClickListener(OnClickListener onClickListener) {
        // Replaces the default finish-on-click listener set in bindViews.
        backButton.setOnClickListener(onClickListener);
    }
}
