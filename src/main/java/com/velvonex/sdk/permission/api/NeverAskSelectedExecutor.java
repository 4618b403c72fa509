package com.velvonex.sdk.permission.api;

/**
 * 不再询问弹窗的选择
 */
public interface NeverAskSelectedExecutor {

    /**
     * The user goes to the settings page.
     */
    void resume();

    /**
     * The user refuses to open the settings page.
     */
    void cancel();
}
