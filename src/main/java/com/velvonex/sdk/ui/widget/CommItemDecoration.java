/*
 * Reserves the divider space in getItemOffsets and paints into it in onDraw. Both use the same
 * span count and the same last-row and last-column tests on adapter positions and the state's item
 * count, so the space and the line always agree. A layout manager other than GridLayoutManager
 * counts as one column. Positions are mapped to rows as if each item takes exactly one span.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider lines for a list or grid. createVertical draws a line under every row but the last;
 * createHorizontal draws a line right of every cell but the last of its row. A grid uses both.
 */
public class CommItemDecoration extends RecyclerView.ItemDecoration {

    private static final int VERTICAL = 1;
    private static final int HORIZONTAL = 0;

    /**
     * VERTICAL takes the row-line path and anything else the column-line path, in both
     * getItemOffsets and onDraw.
     */
    private final int mOrientation;
    private final int mDividerSize;
    private final Paint mPaint;

    private CommItemDecoration(int orientation, int color, int dividerSize) {
        mOrientation = orientation;
        mDividerSize = dividerSize;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Lines between rows, dividerSize pixels high.
     */
    public static CommItemDecoration createVertical(Context context, int color, int dividerSize) {
        return new CommItemDecoration(VERTICAL, color, dividerSize);
    }

    /**
     * Lines between the cells of a row, dividerSize pixels wide.
     */
    public static CommItemDecoration createHorizontal(Context context, int color, int dividerSize) {
        return new CommItemDecoration(HORIZONTAL, color, dividerSize);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The offset starts at zero, so an item that gets no divider reserves no space.
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        // A child with no adapter position, such as one being removed, gets no offset.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = getSpanCount(parent);
        int itemCount = state.getItemCount();
        if (mOrientation == VERTICAL) {
            // Example: 7 items in 3 spans put position 6 alone in the last row, so positions 0 to
            // 5 reserve a bottom line.
            if (!isLastRow(position, spanCount, itemCount)) {
                outRect.bottom = mDividerSize;
            }
        } else {
            // Example: with 3 spans, positions 2 and 5 end their rows and the last item ends the
            // list, so those reserve no right line.
            if (!isLastColumn(position, spanCount, itemCount)) {
                outRect.right = mDividerSize;
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        int itemCount = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bounds include margins and the current translation, so the line follows the
            // child while it animates.
            int left = child.getLeft() - params.leftMargin + Math.round(child.getTranslationX());
            int top = child.getTop() - params.topMargin + Math.round(child.getTranslationY());
            int right = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
            int bottom = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            if (mOrientation == VERTICAL) {
                if (!isLastRow(position, spanCount, itemCount)) {
                    // Reaches under the cell's right line too, so the grid lines meet.
                    int lineRight = isLastColumn(position, spanCount, itemCount) ? right : right + mDividerSize;
                    // Painted inside the bottom strip that getItemOffsets reserved below the
                    // child.
                    c.drawRect(left, bottom, lineRight, bottom + mDividerSize, mPaint);
                }
            } else {
                if (!isLastColumn(position, spanCount, itemCount)) {
                    // Painted inside the right strip that getItemOffsets reserved.
                    c.drawRect(right, top, right + mDividerSize, bottom, mPaint);
                }
            }
        }
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return ((GridLayoutManager) layoutManager).getSpanCount();
        }
        // With one span, only the final item counts as the last row. Every item counts as a last
        // column, so a horizontal decoration draws nothing here.
        return 1;
    }

    private boolean isLastRow(int position, int spanCount, int itemCount) {
        // For 7 items in 3 spans, 7 % 3 = 1, so the last row holds position 6. For 6 items, 6 % 3
        // = 0, so the last row holds 3 items, positions 3 to 5.
        int lastRowCount = itemCount % spanCount == 0 ? spanCount : itemCount % spanCount;
        return position >= itemCount - lastRowCount;
    }

    private boolean isLastColumn(int position, int spanCount, int itemCount) {
        // The last item also counts, even mid-row. For 7 items in 3 spans, position 6 sits in the
        // first column yet gets no right line.
        return (position + 1) % spanCount == 0 || position == itemCount - 1;
    }
}
