package com.velvonex.sdk.permission.entity;

import android.text.TextUtils;

/**
 * 一个需要申请的运行时权限，以及弹窗里展示的文字
 */
public class PermissionParam {

    private String permission;      // Manifest.permission name
    private String rationalText;    // 用途说明，申请前展示；为空则不提示用途
    private String deniedText;      // 被拒绝后在弹窗中展示的说明
    private boolean necessary;      // 必要权限：不授权就不能进游戏

    /**
     * An optional permission without an explanation of its use.
     */
    public PermissionParam(String permission, String deniedText) {
        this(permission, null, deniedText, false);
    }

    /**
     * @param rationalText shown before the request; null or empty when the use is not explained
     * @param deniedText   shown in the denied, never-ask and settings dialogs
     * @param necessary    true when the game cannot run without it
     */
    public PermissionParam(String permission, String rationalText, String deniedText, boolean necessary) {
        this.permission = permission;
        this.rationalText = rationalText;
        this.deniedText = deniedText;
        this.necessary = necessary;
    }

    public String getPermission() {
        return permission;
    }

    /**
     * The line the dialogs show for this permission; the permission name when no text was given.
     */
    public String getDeniedText() {
        return TextUtils.isEmpty(deniedText) ? permission : deniedText;
    }

    /**
     * Whether the use of this permission is explained to the user.
     */
    public boolean isRational() {
        return !TextUtils.isEmpty(rationalText);
    }

    public boolean isNecessary() {
        return necessary;
    }
}
