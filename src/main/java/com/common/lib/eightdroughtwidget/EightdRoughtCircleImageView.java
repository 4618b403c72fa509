/*
 * Image view that draws its image clipped to a circle over a slightly larger white disc, which
 * leaves a white ring around the picture. Every constructor calls initPaint, which prepares the
 * white fill paint and the anti-alias and bitmap-filter draw filter that onDraw uses.
 */
package com.common.lib.eightdroughtwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class EightdRoughtCircleImageView extends AppCompatImageView {

    Path path;
    Paint paint;
    public PaintFlagsDrawFilter drawFilter;


    public EightdRoughtCircleImageView(Context context) {
        super(context);
        initPaint();
    }

    public EightdRoughtCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public EightdRoughtCircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void initPaint(){
        // The filter clears no paint flags and adds anti-aliasing and bitmap filtering to whatever
        // is drawn while it is set, which smooths the clipped edge.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Three pixels are taken from each measured dimension. For a 100×100 view cx = cy = 48.5,
        // the clip circle has radius 48.5 and the white disc radius 50.
        float height = this.getMeasuredHeight() - 3;
        float width = this.getMeasuredWidth() - 3;
        float cx = width / 2;
        float cy = height / 2;
        // The clip path object is created once and its circle is rebuilt from the current measured
        // size on every draw.
        if (path == null) {
            path = new Path();
        }
        path.reset();
        // The radius min(cx, height / 2) equals min(cx, cy), so a non-square view gets the largest
        // circle that fits the shorter side.
        path.addCircle(cx, cy, Math.min(cx, height / 2), Path.Direction.CCW);
        path.close();
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius + 1.5f, paint);
        // The count is recorded before save so restoreToCount removes the clip and the draw filter
        // before anything else draws on this canvas.
        int count = canvas.getSaveCount();
        canvas.save();
        canvas.setDrawFilter(drawFilter);
        // When an app targets API 28 or higher, clipPath with an op other than INTERSECT or
        // DIFFERENCE throws, so REPLACE is used only below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipPath(path);
        } else {
            canvas.clipPath(path, Region.Op.REPLACE);
        }
        canvas.setDrawFilter(drawFilter);
        // Fills the clipped circle white first, so transparent parts of the image show white
        // instead of what lies behind the view.
        canvas.drawColor(Color.WHITE);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
