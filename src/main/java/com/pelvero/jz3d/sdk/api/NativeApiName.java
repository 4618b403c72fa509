/*
 * Holds fixed callback name strings as shared constants, so every caller uses one spelling. Most
 * values equal their field names, but OnExtraCallback holds "OnExtraAPI" and OnPurchased holds
 * "OnPurchase". Any code matching incoming names must therefore compare against the value, not the
 * field name.
 */
package com.pelvero.jz3d.sdk.api;

public final class NativeApiName
{
	public final static String OnLogin = "OnLogin";
	public final static String OnLogout = "OnLogout";
	public final static String OnExitNoUI = "OnExitNoUI";
	public final static String OnOpenUserCenter = "OnOpenUserCenter";
	/**
	 * The value differs from the field name: it is "OnExtraAPI".
	 */
	public final static String OnExtraCallback = "OnExtraAPI";
	/**
	 * The value is "OnPurchase", without the trailing "d" of the field name.
	 */
	public final static String OnPurchased = "OnPurchase";
	public final static String OnCaptureScreenResult = "OnCaptureScreenResult";
	public final static String OnOpenCameraResult = "OnOpenCameraResult";
	public final static String OnOpenAlbumResult = "OnOpenAlbumResult";
	public final static String OnInit = "OnInit";
	public final static String OnAccelerometerCallBack = "OnAccelerometerCallBack";
	public final static String OnGyroscopeCallBack = "OnGyroscopeCallBack";
	public final static String OnBatteryLevelChanged = "OnBatteryLevelChanged";
	public final static String OnBatteryStateChanged = "OnBatteryStateChanged";
	public final static String OnNetworkChanged = "OnNetworkChanged";
	public final static String OnScreenRotated = "OnScreenRotated";
	public final static String OnGetPayType = "OnGetPayType";
	public final static String OnHasUserCenter = "OnHasUserCenter";
	public final static String OnForceUpdate = "OnForceUpdate";
    /**
     * Unlike the other constants, this name has no "On" prefix.
     */
    public final static String QuickFixClient = "QuickFixClient";
	public final static String OnCleanDiskCallback = "OnCleanDiskCallback";
	public final static String OnStartRecordCallBack = "OnStartRecordCallBack";
	public final static String OnStopRecordCallBack = "OnStopRecordCallBack";
	//实际开始录屏
	public final static String OnRealStartRecordCallBack = "OnRealStartRecordCallBack";
	public final static String OnStopPlayRecordCallBack = "OnStopPlayRecordCallBack";
	public final static String OnStartPlayRecordCallBack = "OnStartPlayRecordCallBack";
}
