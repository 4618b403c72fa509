/*
 * Serves a fixed list of pre-built views as ViewPager pages, with each page title taken from the
 * tab item at the same index. instantiateItem attaches the stored view and returns it as the page
 * key, which isViewFromObject matches by identity and destroyItem detaches. Because
 * getItemPosition returns POSITION_NONE, each notifyDataSetChanged rebuilds every page, for
 * example after setViews.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.velvonex.sdk.bean.UserCenterItem;
import com.velvonex.sdk.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class MyPagerPortraitAdapter extends PagerAdapter {
    private List<View> mViews;
    private Context mContext;
    private ArrayList<UserCenterItem> mTabList;

    public MyPagerPortraitAdapter(Context context, List<View> views, ArrayList<UserCenterItem> tabList) {
        mViews = views;
        mContext = context;
        mTabList = tabList;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes the tab list by page position, so it must hold at least getCount() entries.
        return mTabList.get(position).getItem();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d("MyPagerAdapter destroyItem : " + position);
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d("MyPagerAdapter instantiateItem : " + position);
        // A view may have only one parent, so this relies on destroyItem having removed it before
        // it is added again.
        container.addView(mViews.get(position));
        return mViews.get(position);
    }

    public void setViews(List<View> views) {
        // Only swaps the list; the caller must still call notifyDataSetChanged for the pager to
        // show it.
        mViews = views;
    }

    public List<View> getViews() {
        return mViews;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager restores no adapter state.
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes notifyDataSetChanged destroy and re-instantiate every page.
        return PagerAdapter.POSITION_NONE;
    }
}
