/*
 * Shows full-screen-styled loading dialogs with a circular progress view and a message, and tracks
 * every shown dialog in static lists. The dismiss calls close all tracked dialogs, either at once
 * or after the progress view plays a status animation, then forget them. Dialogs and progress
 * views are added together, so they stay aligned by index.
 */
package com.common.lib.eightdroughtwidget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.R;
import com.common.lib.eightdroughtutils.DensityUtil;

import java.util.ArrayList;

public class LoadingDialogManager
{
  /**
   * These two lists run in parallel: index i of dialogs matches index i of progressViews. Entries
   * are added on show and cleared when the dialogs are dismissed.
   */
  private static final ArrayList<Dialog> dialogs = new ArrayList<>();
  private static final ArrayList<EightdRoughtCircleProgress> progressViews = new ArrayList<>();
  
  public static void dismissAll()
  {
    // Passing -1 takes the immediate-cancel branch.
    dismissAllAfter(-1);
  }
  
  public static void dismissAllAfter(int status)
  {
    dismissAllAnimated(status, null);
  }
  
  /**
   * A status of 0 or below cancels at once, 3 animates with status 3, and any other positive value
   * animates with status 2. For example, 1 gives 2. The lists are cleared at once, while animated
   * dialogs close 600 ms later through their pending runnables.
   */
  public static void dismissAllAnimated(int status, DismissCallback callback)
  {
    for (int i = 0; i < dialogs.size(); i++)
    {
      Dialog dialog = dialogs.get(i);
      EightdRoughtCircleProgress progress = progressViews.get(i);
      if (status <= 0) {
        cancelDialog(dialog);
      } else if (status == 3) {
        dismissWithAnimation(progress, dialog, 3, callback);
      } else {
        dismissWithAnimation(progress, dialog, 2, callback);
      }
    }
    dialogs.clear();
    progressViews.clear();
  }
  
  public static void show(Context context)
  {
    showWithMessage(context, DensityUtil.getString(context, R.string.loading));
  }
  
  /**
   * The context is cast to Activity, so a non-Activity context throws. The dialog is tracked
   * before the finishing check, so a dialog that was never shown is still dismissed later.
   */
  public static void showWithMessage(Context context, String message)
  {
    Dialog dialog = new Dialog(context, R.style.dialog);
    View view = DensityUtil.inflate(context, R.layout.view_loadview);
    DensityUtil.getScreenWidth(context);
    DensityUtil.getScreenHeight(context);
    // Fixes the content at a 150 dp square.
    view.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 150.0F), DensityUtil.dip2px(context, 150.0F)));
    TextView textView = (TextView)view.findViewById(R.id.tvShow);
    EightdRoughtCircleProgress progress = (EightdRoughtCircleProgress)view.findViewById(R.id.progress_bar);
    textView.setText(message);
    dialog.setContentView(view);
    dialog.setCanceledOnTouchOutside(false);
    dialogs.add(dialog);
    progressViews.add(progress);
    if ((!((Activity)context).isFinishing()) && (!dialog.isShowing())) {
      dialog.show();
    }
  }
  
  /**
   * The progress view shows the status and then closes the dialog 600 ms later. Without a progress
   * view, the dialog is cancelled at once.
   */
  private static void dismissWithAnimation(EightdRoughtCircleProgress progress, final Dialog dialog, int status, final DismissCallback callback)
  {
    if (progress != null)
    {
      progress.showStatus(status);
      // let the status animation play before closing the dialog
      progress.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          if (callback != null)
          {
            LoadingDialogManager.cancelDialog(dialog);
            callback.dismiss();
          }
          else
          {
            LoadingDialogManager.cancelDialog(dialog);
          }
        }
      }, 600L);
    }
    else
    {
      cancelDialog(dialog);
    }
  }
  
  /**
   * A null or already-closed dialog is ignored, so calling this twice is harmless.
   */
  private static void cancelDialog(Dialog dialog)
  {
    if ((dialog != null) && (dialog.isShowing())) {
      dialog.cancel();
    }
  }
  
  public static abstract interface DismissCallback
  {
    public abstract void dismiss();
  }
}
