package com.velvonex.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velvonex.sdk.core.R;

/**
 * The game's Naver forum, loaded by name by UserCenterAdapter.openNaverBBS. The forum is a web
 * service: its home page (string velvonex_naver_home_url) opens in the browser.
 */
public class NaverBBS {
    private Context mContext;

    public NaverBBS(Context context) {
        mContext = context;
    }

    public void startHome() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(R.string.velvonex_naver_home_url)));
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }
}
