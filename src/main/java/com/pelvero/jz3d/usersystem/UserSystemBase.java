/*
 * Gives a default user system: every call is a no-op or returns a fixed fallback, and subclasses
 * override what their channel supports.
 */
package com.pelvero.jz3d.usersystem;

import com.pelvero.jz3d.GYBaseActivity;

public class UserSystemBase implements IUserSystem {
	protected GYBaseActivity mActivity = null;
	protected boolean mInited = false;

	/**
	 * Stores the activity but leaves mInited false; isInited() reports true only if a subclass
	 * sets it.
	 */
	public void initSDK(GYBaseActivity activity) {
		mActivity = activity;
	}

	public boolean isInited() {
		return mInited;
	}

	public boolean closeSDKUI() {
		return false;
	}

	public void exitGame() {

	}

	public void extraAPI(int flag, String jsonParams) {
	}

	public String getChannel() {
		return "gygame";
	}

	public String getChannelVar(int flag) {
		return "";
	}

	public String getSDKVersion() {
		return "";
	}

	public void login() {

	}

	public void logout() {

	}

	public void purchase(String productInfo) {

	}

}
