package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Pager adapter of the landscape user center: the same pages as MyPagerPortraitAdapter, without
 * page titles, since VerticalTabLayout takes its titles from its TabAdapter.
 */
public class MyPagerAdapter extends MyPagerPortraitAdapter {

    public MyPagerAdapter(Context context, List<View> views) {
        super(context, views, null);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
