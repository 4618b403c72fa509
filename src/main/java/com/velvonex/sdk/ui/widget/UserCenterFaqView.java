package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.view.View;

import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.ui.account.UserCenterActivity;

/**
 * FAQ page of the landscape user center: the portrait page's categories, questions and answers,
 * with close finishing UserCenterActivity instead of the portrait activity.
 */
public class UserCenterFaqView extends UserCenterFaqPortraitView {

    public UserCenterFaqView(Context context) {
        super(context);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            ((UserCenterActivity) getContext()).finish();
        } else {
            super.onClick(v);
        }
    }
}
