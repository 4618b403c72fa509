/*
 * Shows the dialog for permissions set to never ask again, where the system will not prompt any
 * more. It reuses DeniedDialogImpl.show with the never-ask title and tip. Go to settings runs
 * executor.resume and exit runs executor.cancel.
 */
package com.velvonex.sdk.permission.widget;

import android.content.Context;

import com.velvonex.sdk.core.R;
import com.velvonex.sdk.permission.api.NeverAskSelectedExecutor;
import com.velvonex.sdk.permission.entity.PermissionParam;

import java.util.List;

/**
 * 用户选择了不再询问后的弹窗：系统不会再弹出申请，只能去设置页面开启，或者退出游戏
 */
public class NeverAskSelectedDialogImpl {

    private static NeverAskSelectedDialogImpl instance;

    private NeverAskSelectedDialogImpl() {
    }

    /**
     * Lazily creates the one instance; synchronized so concurrent first calls cannot create two.
     */
    public static synchronized NeverAskSelectedDialogImpl getInstance() {
        if (instance == null) {
            instance = new NeverAskSelectedDialogImpl();
        }
        return instance;
    }

    public void showDialog(Context context, List<PermissionParam> deniedPermissions, NeverAskSelectedExecutor executor) {
        DeniedDialogImpl.show(context, R.string.velvonex_never_ask_title, R.string.velvonex_never_ask_tip, deniedPermissions,
                R.string.velvonex_permission_go_setting, R.string.velvonex_permission_exit, executor::resume, executor::cancel);
    }
}
