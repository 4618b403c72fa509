/*
 * A ListView whose shorter constructors chain to the three-argument one, and whose onMeasure gives
 * the parent an AT_MOST height bound far above any screen, so it reports the height of all its
 * items.
 */
package com.common.lib.eightdroughtcustom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 自定义ListView
 */

public class EightdRoughtCustomListView extends ListView {

    public EightdRoughtCustomListView(Context context) {
        this(context,null);
    }

    public EightdRoughtCustomListView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public EightdRoughtCustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //高度按全部内容展开，便于嵌套在滚动控件中
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shift keeps the size inside the 30 bits left over once the mode bits are reserved.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
