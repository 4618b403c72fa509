/*
 * A round floating icon view that inflates its layout by resource name, loads the gift icon from
 * DataStore and opens the gift bag activity on a short tap. One side message is shown according to
 * DjzjRoundWindowManager's flags. setVisibilityState ties visibility to a delayed handler message.
 */
package com.common.lib.eightdroughtwidget.giftbagwidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.lib.DataStore;
import com.common.lib.eightdroughtsdk.EightdRoughtSdkGiftbagActivity;
import com.common.lib.eightdroughtutils.ImageLoader;
import com.common.lib.eightdroughtutils.L;
import com.common.lib.eightdroughtutils.ResourceUtil;

public class DjzjSdkRoundWindowSmallView
  extends LinearLayout
{
  private WindowManager windowManager;
  private ImageView iconView;
  private Handler handler;
  private View leftMessage;
  private View rightMessage;
  
  /**
   * The context must be an Activity, since it is cast for image loading and for starting the gift
   * bag activity. DataStore's gift info and data must already be loaded, because the constructor
   * reads the icon from them.
   */
  public DjzjSdkRoundWindowSmallView(final Context context)
  {
    super(context);
    new Handler();
    this.handler = new Handler()
    {
      @Override
      public void handleMessage(Message message)
      {
        super.handleMessage(message);
        switch (message.what)
        {
        default: 
          break;
        }
      }
    };
    this.windowManager = ((WindowManager)context.getSystemService("window"));
    int i = getContext().getResources().getDisplayMetrics().widthPixels;
    int j = getContext().getResources().getDisplayMetrics().heightPixels;
    Point point = new Point();
    if ((this.windowManager != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
      this.windowManager.getDefaultDisplay().getRealSize(point);
    }
    LayoutInflater.from(context).inflate(ResourceUtil.getResourceId(context, "layout", "round_view"), this);
    this.iconView = ((ImageView)findViewById(ResourceUtil.getResourceId(context, "id", "iv_content")));
    this.leftMessage = findViewById(ResourceUtil.getResourceId(context, "id", "round_msg_left"));
    this.rightMessage = findViewById(ResourceUtil.getResourceId(context, "id", "round_msg_right"));
    Log.e("RoundView", "findViewByid:iconurl  ---> " + DataStore.getInstance().getGiftInfo().getData().getIcon());
    ImageLoader.loadImage((Activity)context, DataStore.getInstance().getGiftInfo().getData().getIcon(), this.iconView);
    // When enabled, the first show uses the left message and later shows use the right one; when
    // disabled, both are hidden.
    if (DjzjRoundWindowManager.isEnabled)
    {
      if (DjzjRoundWindowManager.isFirstShow) {
        this.leftMessage.setVisibility(VISIBLE);
      } else {
        this.rightMessage.setVisibility(VISIBLE);
      }
    }
    else
    {
      this.leftMessage.setVisibility(GONE);
      this.rightMessage.setVisibility(GONE);
    }
    setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View view, MotionEvent event)
      {
        switch (event.getActionMasked())
        {
        // ACTION_UP counts as a tap only if it comes under 150 ms after
        // the press and over 500 ms after the last accepted tap. ACTION_CANCEL never does.
        case MotionEvent.ACTION_UP: 
          if ((DjzjSdkRoundWindowSmallView.this.isQuickTap()) && (!DjzjSdkRoundWindowSmallView.this.isRapidClick()))
          {
            L.e("RoundView", "onTouch: 你点击了悬浮球");
            EightdRoughtSdkGiftbagActivity.startGiftbagActivity((Activity)context);
          }
          break;
        case MotionEvent.ACTION_DOWN: 
          // The press time recorded here is what isQuickTap measures against on the next
          // ACTION_UP.
          DjzjSdkRoundWindowSmallView.this.touchDownTime = System.currentTimeMillis();
          DjzjSdkRoundWindowSmallView.this.touchDownX = event.getRawX();
          DjzjSdkRoundWindowSmallView.this.touchDownY = event.getRawY();
        }
        // Returns true so this view receives the rest of the gesture.
        return true;
      }
    });
  }
  
  private long lastClickTime;
  /**
   * Rejected taps leave lastClickTime unchanged. With taps every 400 ms starting at 1000, the tap
   * at 1000 is accepted, 1400 is rejected (400 < 500) and 1800 is accepted (800 since 1000).
   */
  private boolean isRapidClick()
  {
    long l = System.currentTimeMillis();
    if (l - this.lastClickTime < 500L) {
      return true;
    }
    this.lastClickTime = l;
    return false;
  }
  
  public void setParams(WindowManager.LayoutParams params) {}
  
  private long touchDownTime;
  private float touchDownX;
  private float touchDownY;
  /**
   * Measured from the latest ACTION_DOWN: a press at 2000 and a release at 2120 give 120 < 150, so
   * it counts as quick.
   */
  protected boolean isQuickTap()
  {
    return System.currentTimeMillis() - this.touchDownTime < 150L;
  }
  
  /**
   * Each call queues its own what = 1 message; removeMessages(1) in setVisibilityState clears all
   * of them.
   */
  public void scheduleAutoHide()
  {
    Message message = new Message();
    message.what = 1;
    this.handler.sendMessageDelayed(message, 3000L);
  }
  
  /**
   * VISIBLE starts the 3-second message and GONE cancels it. INVISIBLE does neither.
   */
  public void setVisibilityState(int visibility)
  {
    if (visibility == VISIBLE) {
      // Calling with VISIBLE twice queues two delayed messages.
      scheduleAutoHide();
    } else if (visibility == GONE) {
      this.handler.removeMessages(1);
    }
    setVisibility(visibility);
  }
}
