package com.velvonex.sdk.permission.widget;

/**
 * 申请前说明权限用途的弹窗
 */
public class RationaleDialogImpl {
}
