/*
 * A GridView that can cap its column count and always measures its height against a very large
 * AT_MOST bound, so every row is laid out and the grid can sit inside a scrolling parent.
 */
package com.common.lib.eightdroughtcustom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 自定义GridView控件
 */

public class EightdRoughtCustomGridView extends GridView {
    public EightdRoughtCustomGridView(Context ctx){
        super(ctx);
    }
    public EightdRoughtCustomGridView(Context ctx, AttributeSet attrs){
        super(ctx, attrs);
    }

    /**
     * Counts below 3, including 0 or negative values, pass through unchanged, while 5 becomes 3.
     */
    public void initColumnsMax3(int columnCount){
        if(columnCount < 3){
            setNumColumns(columnCount);
        }else{
            setNumColumns(3);
        }
    }

    /**
     * Same clamp with a cap of 4, so 7 becomes 4.
     */
    public void initColumnsMax4(int columnCount){
        if(columnCount < 4){
            setNumColumns(columnCount);
        }else{
            setNumColumns(4);
        }
    }

    //高度按全部内容展开，便于嵌套在滚动控件中
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is 536870911, which keeps the size clear of the two mode bits at
        // the top of the spec.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
