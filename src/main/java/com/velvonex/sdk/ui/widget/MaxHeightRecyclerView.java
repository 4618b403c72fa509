package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that grows with its rows up to a maximum height and scrolls beyond it. The cap is
 * android:maxHeight from the layout, or 150dp when the layout gives none.
 */
public class MaxHeightRecyclerView extends RecyclerView {

    private static final int DEFAULT_MAX_HEIGHT_DP = 150;
    private int mMaxHeight;

    public MaxHeightRecyclerView(Context context) {
        this(context, null);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int defaultMaxHeight = (int) (DEFAULT_MAX_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxHeight});
        mMaxHeight = array.getDimensionPixelSize(0, defaultMaxHeight);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The parent's own limit still applies when it is smaller than the cap; a fixed height is
        // kept fixed, only cut to the cap.
        int heightSize = MeasureSpec.getSize(heightSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        int maxHeight = mMaxHeight;
        if (heightMode != MeasureSpec.UNSPECIFIED && heightSize < maxHeight) {
            maxHeight = heightSize;
        }
        int mode = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxHeight, mode));
    }
}
