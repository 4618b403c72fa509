/*
 * Keeps the first child of an activity's content frame sized to the visible window. assist creates
 * an instance that registers a global-layout listener; on each layout pass the visible frame
 * height is compared with the last one and, when it changes, the child's layout height is set and
 * a new layout requested. It must be called after the content view is set, since the constructor
 * reads child 0.
 */
package com.common.lib.eightdroughtutils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Resizes the activity's content view to the visible window area when the soft keyboard is shown.
 */
public class KeyboardResizer {
  private int previousHeight;
  private View contentView;
  private FrameLayout.LayoutParams contentParams;

  public static void assist(final Activity act) {
    new KeyboardResizer(act);
  }

  private KeyboardResizer(Activity act) {
    FrameLayout content = (FrameLayout) act.findViewById(android.R.id.content);
    contentView = content.getChildAt(0);
    contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

      @Override
      public void onGlobalLayout() {
        resizeContent();
      }
    });

    contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
  }

  private int computeVisibleHeight() {
    Rect r = new Rect();
    contentView.getWindowVisibleDisplayFrame(r);
    return r.bottom - r.top;
  }

  private void resizeContent() {
    int visibleHeight = computeVisibleHeight();
    if (visibleHeight != previousHeight) {
      int rootViewHeight = contentView.getRootView().getHeight();
      int heightDifference = rootViewHeight - visibleHeight;
      // More than a quarter of the root height hidden is treated as the keyboard being open. Root
      // 2000 and visible 1200 give a difference of 800, which is over 500, so the height becomes
      // 1200; visible 1900 gives 100, so the height stays at 2000.
      if (heightDifference > (rootViewHeight / 4)) {
        contentParams.height = rootViewHeight - heightDifference;
      } else {
        contentParams.height = rootViewHeight;
      }
      contentView.requestLayout();
      // previousHeight starts at 0, so the first layout pass always applies a height.
      previousHeight = visibleHeight;
    }
  }
}
