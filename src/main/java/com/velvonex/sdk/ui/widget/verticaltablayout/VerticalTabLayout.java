package com.velvonex.sdk.ui.widget.verticaltablayout;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velvonex.sdk.ui.widget.verticaltablayout.adapter.TabAdapter;
import com.velvonex.sdk.ui.widget.verticaltablayout.widget.ITabView;

/**
 * A vertical strip of tabs that scrolls when they do not fit. The tabs come from a TabAdapter;
 * once linked to a ViewPager, tapping a tab shows its page and a page change selects its tab.
 */
public class VerticalTabLayout extends ScrollView {
    private LinearLayout mTabStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private int mSelectedPosition;
    /**
     * Duration in ms of the scroll that brings a newly selected tab into view; 0 jumps there.
     */
    private int mTime = 200;

    public VerticalTabLayout(Context context) {
        this(context, null);
    }

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTabStrip = new LinearLayout(context);
        mTabStrip.setOrientation(LinearLayout.VERTICAL);
        addView(mTabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setTime(int time) {
        mTime = time;
    }

    /**
     * Links the tabs to the pager, replacing an earlier link, and selects the pager's current
     * page. Calling it again with the same pager (after its pages changed) adds no second
     * listener.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        if (mPageChangeListener == null) {
            mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    setTabSelected(position);
                }
            };
        }
        viewPager.addOnPageChangeListener(mPageChangeListener);
        setTabSelected(viewPager.getCurrentItem());
    }

    /**
     * Rebuilds every tab from the adapter and selects the linked pager's current page (or the
     * tab that was selected when no pager is linked).
     */
    public void setTabAdapter(TabAdapter adapter) {
        mTabStrip.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            TabView tabView = new TabView(getContext(), adapter.getIcon(i), adapter.getTitle(i));
            if (adapter.getBackground(i) != 0) {
                tabView.setBackgroundResource(adapter.getBackground(i));
            }
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pager's page change selects the tab through the listener.
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(position);
                    } else {
                        setTabSelected(position);
                    }
                }
            });
            mTabStrip.addView(tabView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setTabSelected(mViewPager != null ? mViewPager.getCurrentItem() : mSelectedPosition);
    }

    private void setTabSelected(int position) {
        mSelectedPosition = position;
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            ((TabView) mTabStrip.getChildAt(i)).setChecked(i == position);
        }
        scrollToTab(position);
    }

    /**
     * Scrolls just enough to show the whole tab. Before the first layout nothing is measured and
     * the strip stays at its top.
     */
    private void scrollToTab(int position) {
        if (position < 0 || position >= mTabStrip.getChildCount() || getHeight() == 0) {
            return;
        }
        View tab = mTabStrip.getChildAt(position);
        int target;
        if (tab.getTop() < getScrollY()) {
            target = tab.getTop();
        } else if (tab.getBottom() > getScrollY() + getHeight()) {
            target = tab.getBottom() - getHeight();
        } else {
            return;
        }
        if (mTime <= 0) {
            scrollTo(0, target);
        } else {
            ObjectAnimator.ofInt(this, "scrollY", target).setDuration(mTime).start();
        }
    }

    /**
     * A tab: its icon left of its title, both switching with the selected state.
     */
    private static class TabView extends LinearLayout implements ITabView {
        private final ImageView mIcon;
        private final TextView mTitle;
        private final TabIcon mTabIcon;
        private final TabTitle mTabTitle;

        TabView(Context context, TabIcon tabIcon, TabTitle tabTitle) {
            super(context);
            mTabIcon = tabIcon;
            mTabTitle = tabTitle;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            setPadding(padding, padding, padding, padding);

            mIcon = new ImageView(context);
            LayoutParams iconParams = new LayoutParams(tabIcon.getIconWidth(), tabIcon.getIconHeight());
            iconParams.rightMargin = tabIcon.getIconMargin();
            addView(mIcon, iconParams);

            mTitle = new TextView(context);
            mTitle.setText(tabTitle.getContent());
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTitle.getTextSize());
            addView(mTitle);
            setChecked(false);
        }

        @Override
        public void setChecked(boolean checked) {
            setSelected(checked);
            mIcon.setImageResource(checked ? mTabIcon.getSelectedIcon() : mTabIcon.getNormalIcon());
            mTitle.setTextColor(checked ? mTabTitle.getSelectedColor() : mTabTitle.getNormalColor());
        }
    }
}
