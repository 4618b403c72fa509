package com.velvonex.sdk.permission.api;

/**
 * 拒绝授权弹窗的选择
 */
public interface DeniedExecutor {

    /**
     * The user asks to be asked again.
     */
    void resume();

    /**
     * The user refuses again.
     */
    void cancel();
}
