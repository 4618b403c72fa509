/*
 * Hosts a UnityPlayer as the whole content view and relays pause, resume, destroy and key events
 * to it, so the game engine follows the activity's lifecycle.
 */
package com.pelvero.jz3d;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

/**
 * @brief 承载 Unity 播放器的 Activity
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle bundle) {
        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    // 按键交给 Unity 播放器，由游戏自己处理（返回键也是）
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    protected void onDestroy() {
        // The player is destroyed before super.onDestroy, so the engine shuts down while the
        // activity still exists.
        mUnityPlayer.destroy();
        super.onDestroy();
    }
}
