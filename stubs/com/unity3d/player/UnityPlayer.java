// Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine's Android view), which can't run
// here. It is a plain FrameLayout that keeps the current activity and records every message the Java side
// sends to the Unity game, so that the start command and the tests can show and check them. The key events
// its activity hands it (the game reads the back key itself) are logged as "key back down" and the like.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    private static final String TAG = "UnityPlayer";

    /** Receives every message sent with UnitySendMessage, on the sending thread. */
    public interface MessageListener {
        void onMessage(String obj, String method, String param);
    }

    public static Activity currentActivity;

    private static final List<String[]> sentMessages = new ArrayList<>();
    private static volatile MessageListener messageListener;

    private static final int STATE_RUNNING = 0;
    private static final int STATE_PAUSED = 1;
    private static final int STATE_DESTROYED = 2;

    private int state = STATE_RUNNING;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public void pause() {
        if (state == STATE_RUNNING) {
            state = STATE_PAUSED;
            Log.i(TAG, "pause");
        }
    }

    public void resume() {
        if (state == STATE_PAUSED) {
            state = STATE_RUNNING;
            Log.i(TAG, "resume");
        }
    }

    public void destroy() {
        if (state == STATE_DESTROYED) {
            return;
        }
        state = STATE_DESTROYED;
        removeAllViews();
        if (currentActivity == getContext()) {
            currentActivity = null;
        }
        Log.i(TAG, "destroy");
    }

    public boolean injectEvent(InputEvent event) {
        if (event instanceof KeyEvent) {
            KeyEvent key = (KeyEvent) event;
            Log.i(TAG, "key " + (key.getKeyCode() == KeyEvent.KEYCODE_BACK ? "back" : "code " + key.getKeyCode())
                    + (key.getAction() == KeyEvent.ACTION_DOWN ? " down" : " up"));
        }
        return true;
    }

    public static void UnitySendMessage(String obj, String method, String param) {
        synchronized (sentMessages) {
            sentMessages.add(new String[]{obj, method, param});
        }
        Log.i(TAG, "UnitySendMessage " + obj + "." + method + "(" + param + ")");
        MessageListener listener = messageListener;
        if (listener != null) {
            listener.onMessage(obj, method, param);
        }
    }

    /** Start/test hook: the messages sent so far, each {obj, method, param}. */
    public static List<String[]> getSentMessages() {
        synchronized (sentMessages) {
            List<String[]> copy = new ArrayList<>();
            for (String[] message : sentMessages) {
                copy.add(message.clone());
            }
            return copy;
        }
    }

    /** Start/test hook. */
    public static void clearSentMessages() {
        synchronized (sentMessages) {
            sentMessages.clear();
        }
    }

    /** Start/test hook: null removes the listener. */
    public static void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }
}
