package com.velvonex.sdk.ui.widget.verticaltablayout.adapter;

import com.velvonex.sdk.ui.widget.verticaltablayout.widget.ITabView;

/**
 * Supplies the tabs of a VerticalTabLayout: one tab per position, each with its icon, title and
 * background.
 */
public interface TabAdapter {

    int getCount();

    ITabView.TabIcon getIcon(int position);

    ITabView.TabTitle getTitle(int position);

    /**
     * Drawable resource drawn behind the tab, or 0 for none.
     */
    int getBackground(int position);

    ITabView.TabBadge getBadge(int position);
}
