/*
 * Builds a portrait user-center screen of tabs over a pager, from a UserCenterBean passed in the
 * launching intent. onCreate runs a fixed order: initVariable finds the views, fills mTabList and
 * the adapter, then builds the tabs and listeners; initView opens the requested page; an optional
 * password page is shown last. The "personal" page is owned by PersonalCenterManager, which swaps
 * one of its subviews into that page slot and rebuilds the tabs. The shared index field records
 * which subview is open, so the Back key can return to the list or close the screen.
 */
package com.velvonex.sdk.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velvonex.sdk.bean.UserCenterBean;
import com.velvonex.sdk.bean.UserCenterItem;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.ui.widget.AccountBindEmailPortraitView;
import com.velvonex.sdk.ui.widget.AccountDestroyPortraitView;
import com.velvonex.sdk.ui.widget.AccountModifyPasswordPortraitView;
import com.velvonex.sdk.ui.widget.AccountUsePortraitProtocol;
import com.velvonex.sdk.ui.widget.MyPagerPortraitAdapter;
import com.velvonex.sdk.ui.widget.MyViewPager;
import com.velvonex.sdk.ui.widget.PersonalCenterPortraitView;
import com.velvonex.sdk.ui.widget.TabItemView;
import com.velvonex.sdk.ui.widget.UserCenterFaqPortraitView;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserCenterPortraitActivity extends BaseActivity {
    /**
     * Read from the "new_password" intent extra in initTabList. When true, onCreate swaps the
     * password-edit view into the personal page once setup is done.
     */
    private boolean newPassword;
    private TabLayout mTablayout;
    private MyPagerPortraitAdapter myPagerAdapter;
    private MyViewPager myViewPager;
    private Context mContext;
    private ArrayList<UserCenterItem> mTabList;
    /**
     * Created by getItemView for the first "personal" item and reused for later ones; stays null
     * when no item is "personal".
     */
    private PersonalCenterManager mPersonalCenterManager;
    private int selectPosition = 0; // 选中位置
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private TabLayout.OnTabSelectedListener mTabSelectedListener;
    /**
     * Key into viewMap of the subview now shown in place of the personal list; the empty string
     * means the list itself is shown.
     */
    private String index = "";

    public PersonalCenterManager getmPersonalCenterManager() {
        return mPersonalCenterManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initVariable must run before initView, since it reads selectPosition from the intent and
        // creates the adapter that setCurrentItem pages through.
        setContentView(R.layout.velvonex_usercenter_port);
        initVariable();
        initView();
        initListener();

        // Runs after setup because notifyEditPassword swaps a page in the adapter built by
        // initTabList. It leaves index empty, so Back from this view closes the activity rather
        // than calling back().
        if (newPassword) {
            mPersonalCenterManager.notifyEditPassword();
        }
    }

    private void initTabList() {
        try {
            mTabList = new ArrayList<>();
            Intent intent = getIntent();
            // If the extra is absent, the cast gives null and the next line throws; the catch
            // below then leaves mTabList empty and no adapter set.
            UserCenterBean userCenterBean = (UserCenterBean) intent.getSerializableExtra("action_params");
            selectPosition = userCenterBean.getPosition();
            List<UserCenterItem> mItemList = userCenterBean.getItemList();
            List<View> viewList = new ArrayList<>();
            // Example: items [personal, naver, faq] keep personal as page 0 and faq as page 1.
            // Because viewList.size() is read before the add, a personal item placed after a
            // filtered one still gets its real page index.
            for (int i = 0; i < mItemList.size(); i++) {
                String item = mItemList.get(i).getItemIdentifier();
                // Both lists grow together so page and tab indices match; the page index is the
                // manager's tabIndex.
                if (!item.equalsIgnoreCase("naver") && !item.equalsIgnoreCase("customer")) {
                    mTabList.add(mItemList.get(i));
                    viewList.add(getItemView(viewList.size(), item));
                }
            }
            myPagerAdapter = new MyPagerPortraitAdapter(this, viewList, mTabList);
            mTablayout.setupWithViewPager(myViewPager);
            myViewPager.setAdapter(myPagerAdapter);
            // Read only after the adapter exists, so if an earlier step throws, newPassword stays
            // false.
            if (intent.hasExtra("new_password")) {
                newPassword = intent.getBooleanExtra("new_password", false);
            }
        } catch (Exception e) {
            Log.e("initTabList error " + e);
            e.printStackTrace();
        }
    }

    /**
     * Every "personal" item returns the same PersonalCenterPortraitView from the single manager,
     * each "faq" item gets a new view, and any other identifier returns null.
     */
    private View getItemView(int tabIndex, String item) {
        if (item.equals("personal")) {
            if (mPersonalCenterManager == null) {
                // tabIndex is fixed at creation, so replaceView always swaps this one page slot.
                mPersonalCenterManager = new PersonalCenterManager(tabIndex);
            }
            return mPersonalCenterManager.viewMap.get(item);
        }

        if (item.equals("faq")) {
            return new UserCenterFaqPortraitView(mContext);
        }

        return null;
    }

    /**
     * 设置Tablayout
     */
    private void setTabAdapter() {
        // The tabs are rebuilt from mTabList each call. Each call replaces the previous page-change
        // and tab-selected listener, so only one copy of them runs on every change.
        mTablayout.removeAllTabs();
        for (UserCenterItem tabItem : mTabList) {
            // Plain tabs are added first so getTabAt(i) below has a tab at each index; the
            // TabItemView then takes over how each tab is drawn.
            mTablayout.addTab(mTablayout.newTab().setText(tabItem.getItem()).setIcon(tabItem.getIconResId()));
        }

        for (int i = 0; i < mTabList.size(); i++) {
            mTablayout.getTabAt(i).setCustomView(new TabItemView(this, mTabList.get(i).getItem(), mTabList.get(i).getIconResId(), i));
        }
        //监听页面切换与Tab切换，更新Tab选中状态
        if (mPageChangeListener != null) {
            myViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Kept in step with the pager so the next setTabAdapter call, for example from
                // replaceView, highlights the page the user is on.
                selectPosition = position;
                changeTabSelect(mTablayout.getTabAt(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        myViewPager.addOnPageChangeListener(mPageChangeListener);

        if (mTabSelectedListener != null) {
            mTablayout.removeOnTabSelectedListener(mTabSelectedListener);
        }
        // onTabSelected is empty because highlighting comes from onPageSelected; this listener
        // only resets the tab being left.
        mTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab != null) {
                    changeTabNormal(tab);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        mTablayout.addOnTabSelectedListener(mTabSelectedListener);

        // The tabs were just recreated in their plain state, so the current one must be
        // highlighted by hand. A selectPosition outside the tabs gives a null tab, and the
        // exception is logged inside changeTabSelect.
        changeTabSelect(mTablayout.getTabAt(selectPosition));
    }

    /**
     * Sets orange text and the item's selected icon, looked up by the tab's position in mTabList.
     * A null tab throws inside the try and is only logged.
     */
    private void changeTabSelect(TabLayout.Tab tab) {
        try {
            View view = tab.getCustomView();
            if (view instanceof TabItemView) {
                TabItemView customView = (TabItemView) view;
                customView.setTextViewColor(getResources().getColor(R.color.velvonex_text_orange));
                customView.setImageViewRes(mTabList.get(tab.getPosition()).getSelectIconResId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("changeTabSelect" + e.getMessage());
        }
    }

    /**
     * Counterpart of changeTabSelect that restores white text and the normal icon.
     */
    private void changeTabNormal(TabLayout.Tab tab) {
        try {
            View view = tab.getCustomView();
            if (view instanceof TabItemView) {
                TabItemView customView = (TabItemView) view;
                customView.setTextViewColor(getResources().getColor(R.color.velvonex_white));
                customView.setImageViewRes(mTabList.get(tab.getPosition()).getIconResId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("changeTabSelect" + e.getMessage());
        }
    }

    @Override
    public void initVariable() {
        mContext = this;
        mTablayout = findViewById(R.id.tablayout);
        myViewPager = findViewById(R.id.view_pager);

        // Must come before setTabAdapter, which loops over mTabList and attaches a listener to the
        // pager.
        initTabList();

        setTabAdapter();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {
        try {
            // Page 0 is the pager's default, so setCurrentItem is only needed for other positions.
            if (selectPosition != 0) {
                myViewPager.setCurrentItem(selectPosition);
            }

            if (selectPosition == 0) {
                // When the first page opens, true is stored under a key built from the current
                // user's uid. Any exception here, such as from the user lookup, is swallowed.
                SPUtil.saveToSharedPreferences(UserCenterPortraitActivity.this, "person_red_point" + AccountManager.newInstance().getUser().getUid(), true, "velvonex_file");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause closes the screen, so leaving it even briefly loses the open subview and
        // index.
        finish();
    }

    @Override
    protected void onDestroy() {
        try {
            // viewMap is cleared and set to null. A later Back press that reaches the viewMap
            // lookup throws into onKeyDown's catch, which calls finish().
            if (mPersonalCenterManager != null && mPersonalCenterManager.viewMap != null) {
                mPersonalCenterManager.viewMap.clear();
                mPersonalCenterManager.viewMap = null;
            }
            if (mTabList != null) {
                mTabList.clear();
                mTabList = null;
            }
        } catch (Exception e) {
            Log.e("UserCenterPortActivity onDestroy error " + e);
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // Back with index empty, or with a key not in viewMap, closes the screen.
                // Otherwise the open subview's back() runs and index goes back to empty.
                if (TextUtils.isEmpty(index) || !mPersonalCenterManager.viewMap.containsKey(index)) {
                    finish();
                } else if (index.equals("accountCancellation")) {
                    ((AccountDestroyPortraitView) mPersonalCenterManager.viewMap.get(index)).back();
                    index = "";
                } else if (index.equals("editPassword")) {
                    ((AccountModifyPasswordPortraitView) mPersonalCenterManager.viewMap.get(index)).back();
                    index = "";
                } else if (index.equals("bindEmail")) {
                    ((AccountBindEmailPortraitView) mPersonalCenterManager.viewMap.get(index)).back();
                    index = "";
                } else if (index.equals("useProtocol")) {
                    ((AccountUsePortraitProtocol) mPersonalCenterManager.viewMap.get(index)).back();
                    index = "";
                }
            } catch (Exception e) {
                finish();
            }
            // super.onKeyDown is never called for Back, so the branches above replace its default
            // handling.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 个人中心
     */
    public class PersonalCenterManager {
        /**
         * Holds one view per key, created once. The same keys serve as index values and as the
         * marks sent by item clicks.
         */
        HashMap<String, View> viewMap;
        private int tabIndex;

        PersonalCenterManager(int tabIndex) {
            viewMap = new HashMap<>();
            this.tabIndex = tabIndex;
            viewMap.put("personal", new PersonalCenterPortraitView(mContext));
            viewMap.put("bindEmail", new AccountBindEmailPortraitView(mContext));
            viewMap.put("accountCancellation", new AccountDestroyPortraitView(mContext));
            viewMap.put("editPassword", new AccountModifyPasswordPortraitView(mContext));
            viewMap.put("useProtocol", new AccountUsePortraitProtocol(mContext));
            setPersonalCenterViewOnItemClickListener();
        }

        void setPersonalCenterViewOnItemClickListener() {
            PersonalCenterPortraitView mainView = (PersonalCenterPortraitView) viewMap.get("personal");
            if (mainView == null) {
                return;
            }
            mainView.setOnItemClickListener(new PersonalCenterPortraitView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, String mark) {
                    Log.d("onItemClick, position = " + position + ", mark = " + mark);
                    // Each handled mark stores index for the Back key and puts the matching
                    // subview in place of the personal list page; other marks do nothing.
                    if (mark.equals("accountCancellation")) {
                        index = "accountCancellation";
                        replaceView(viewMap.get("personal"), viewMap.get("accountCancellation"));
                    } else if (mark.equals("editPassword")) {
                        index = "editPassword";
                        replaceView(viewMap.get("personal"), viewMap.get("editPassword"));
                    } else if (mark.equals("bindEmail")) {
                        index = "bindEmail";
                        replaceView(viewMap.get("personal"), viewMap.get("bindEmail"));
                    } else if (mark.equals("useProtocol")) {
                        index = "useProtocol";
                        replaceView(viewMap.get("personal"), viewMap.get("useProtocol"));
                    }
                }
            });
        }

        /**
         * Puts the personal list back into the page slot. index is left as it is; only onKeyDown
         * clears it.
         */
        public void returnMainView(View view) {
            replaceView(view, viewMap.get("personal"));
        }

        /**
         * Refreshes the list view in place without swapping pages.
         */
        public void notifyPersonBindEmail() {
            ((PersonalCenterPortraitView) viewMap.get("personal")).notifyChanged();
        }

        public void notifyEditPassword() {
            replaceView(viewMap.get("personal"), viewMap.get("editPassword"));
        }

        /**
         * Example: with tabIndex 0 and views [personal, faq], showing bindEmail gives [bindEmail,
         * faq]. The old view is removed from the pager before notifyDataSetChanged. setTabAdapter
         * then rebuilds the tabs and listeners and highlights selectPosition again.
         */
        private void replaceView(View oldView, View newView) {
            List<View> viewList = myPagerAdapter.getViews();
            viewList.remove(tabIndex);
            viewList.add(tabIndex, newView);
            myPagerAdapter.setViews(viewList);

            myViewPager.removeView(oldView);
            myPagerAdapter.notifyDataSetChanged();
            mTablayout.setupWithViewPager(myViewPager);
            setTabAdapter();
        }
    }

}
