/*
 * Shows the guide to turning permissions on in the settings screen, through DeniedDialogImpl.show.
 * Allow runs executor.resume and exit runs executor.cancel.
 */
package com.velvonex.sdk.permission.widget;

import android.content.Context;

import com.velvonex.sdk.core.R;
import com.velvonex.sdk.permission.api.SettingPageGuideExecutor;
import com.velvonex.sdk.permission.entity.PermissionParam;

import java.util.List;

/**
 * 提示如何在设置界面开启权限的弹窗：再申请一次，或者退出游戏
 */
public class SettingPageGuideDialogImpl {

    private static SettingPageGuideDialogImpl instance;

    private SettingPageGuideDialogImpl() {
    }

    /**
     * Lazily creates the one instance; synchronized so concurrent first calls cannot create two.
     */
    public static synchronized SettingPageGuideDialogImpl getInstance() {
        if (instance == null) {
            instance = new SettingPageGuideDialogImpl();
        }
        return instance;
    }

    public void showDialog(Context context, List<PermissionParam> deniedPermissions, SettingPageGuideExecutor executor) {
        DeniedDialogImpl.show(context, R.string.velvonex_permission_title, R.string.velvonex_permission_setting_guide_tip, deniedPermissions,
                R.string.velvonex_permission_allow, R.string.velvonex_permission_exit, executor::resume, executor::cancel);
    }
}
