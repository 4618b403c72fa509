package com.velvonex.sdk.permission.api;

/**
 * 设置引导弹窗的选择
 */
public interface SettingPageGuideExecutor {

    /**
     * The user asks to be asked again.
     */
    void resume();

    /**
     * The user refuses and leaves the game.
     */
    void cancel();
}
