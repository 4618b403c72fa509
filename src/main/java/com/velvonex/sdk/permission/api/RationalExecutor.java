package com.velvonex.sdk.permission.api;

import android.content.Context;

/**
 * 用途说明弹窗的选择
 */
public interface RationalExecutor {

    /**
     * The user accepted the explanation: request the permissions.
     */
    void execute(Context context);

    /**
     * The user declined the explanation.
     */
    void cancel(Context context);
}
