/*
 * Shows an account user-center screen with vertical tabs: one tab and one pager page per item of
 * the UserCenterBean passed in the "action_params" extra, skipping identifiers "naver" and
 * "customer". The "personal" page belongs to the inner PersonalCenterManager, which holds five
 * views by key and swaps sub-views into that page's slot. The activity's index field records which
 * sub-view is showing, so the back key calls its back() instead of closing. onCreate must run
 * initVariable, which builds tabs and pages, before initView reads selectPosition.
 */
package com.velvonex.sdk.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.velvonex.sdk.bean.UserCenterBean;
import com.velvonex.sdk.bean.UserCenterItem;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.ui.widget.AccountBindEmailView;
import com.velvonex.sdk.ui.widget.AccountDestroyView;
import com.velvonex.sdk.ui.widget.AccountModifyPasswordView;
import com.velvonex.sdk.ui.widget.AccountUseProtocol;
import com.velvonex.sdk.ui.widget.MyPagerAdapter;
import com.velvonex.sdk.ui.widget.MyViewPager;
import com.velvonex.sdk.ui.widget.PersonalCenterView;
import com.velvonex.sdk.ui.widget.UserCenterFaqView;
import com.velvonex.sdk.ui.widget.verticaltablayout.VerticalTabLayout;
import com.velvonex.sdk.ui.widget.verticaltablayout.adapter.TabAdapter;
import com.velvonex.sdk.ui.widget.verticaltablayout.widget.ITabView;
import com.velvonex.sdk.utils.DensityUtil;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserCenterActivity extends BaseActivity {
    /**
     * Read from the "new_password" extra in initTabList; when true, onCreate opens the password
     * editor right after setup.
     */
    private boolean newPassword;
    private VerticalTabLayout mTablayout;
    private MyPagerAdapter myPagerAdapter;
    private MyViewPager myViewPager;
    private Context mContext;
    private ArrayList<UserCenterItem> mTabList;
    private PersonalCenterManager mPersonalCenterManager;
    /**
     * Taken from the bean and used directly as a pager page index in initView; 0 leaves the first
     * page showing.
     */
    private int selectPosition = 0;
    /**
     * Key into viewMap of the sub-view now replacing the personal page, set by the item click
     * listener; empty means the back key just finishes.
     */
    private String index = "";

    public PersonalCenterManager getmPersonalCenterManager() {
        return mPersonalCenterManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_usercenter);
        initVariable();
        initView();
        initListener();
        // Runs last because it swaps pages in the adapter that initVariable created.
        if (newPassword) {
            mPersonalCenterManager.notifyEditPassword();
        }
    }

    private void initTabList() {
        try {
            mTabList = new ArrayList<>();
            Intent intent = getIntent();
            // A missing extra or a null item list throws here and the catch below only logs it,
            // leaving mTabList empty and no adapter set on the pager.
            UserCenterBean userCenterBean = (UserCenterBean) intent.getSerializableExtra("action_params");
            selectPosition = userCenterBean.getPosition();
            List<UserCenterItem> mItemList = userCenterBean.getItemList();

            List<View> viewList = new ArrayList<>();
            for (int i = 0; i < mItemList.size(); i++) {
                String item = mItemList.get(i).getItemIdentifier();
                // The comparison ignores case. Any other kept identifier gets a page from
                // getItemView, which is null unless the identifier is "personal" or "faq".
                if (!item.equalsIgnoreCase("naver") && !item.equalsIgnoreCase("customer")) {
                    // mTabList and viewList grow together, so a page index equals its tab index.
                    mTabList.add(mItemList.get(i));
                    viewList.add(getItemView(viewList.size(), item));
                }
            }
            myPagerAdapter = new MyPagerAdapter(this, viewList);
            myViewPager.setAdapter(myPagerAdapter);
            // Linked only after the adapter is set, so the tab layout sees the pages.
            mTablayout.setupWithViewPager(myViewPager);
            if (intent.hasExtra("new_password")) {
                newPassword = intent.getBooleanExtra("new_password", false);
            }
        } catch (Exception e) {
            Log.e("initTabList error " + e);
            e.printStackTrace();
        }
    }

    /**
     * Example: kept items [faq, personal] give personal tabIndex 1, since viewList already holds
     * one page when it is built.
     */
    private View getItemView(int tabIndex, String item) {
        if (item.equals("personal")) {
            if (mPersonalCenterManager == null) {
                // Built once, even if "personal" appears twice. tabIndex is its pager page index,
                // which replaceView swaps.
                mPersonalCenterManager = new PersonalCenterManager(tabIndex);
            }
            return mPersonalCenterManager.viewMap.get(item);
        }

        if (item.equals("faq")) {
            return new UserCenterFaqView(mContext);
        }

        return null;
    }

    /**
     * Tab count, icons and titles all come from mTabList, so tab i describes page i. Icons are 14
     * by 16 dp converted to pixels with a 4 dp margin; titles use size 12. replaceView calls this
     * again after every page swap.
     */
    private void setTabAdapter() {
        mTablayout.setTabAdapter(new TabAdapter() {
            @Override
            public int getCount() {
                Log.d("mTabList.length = " + mTabList.size());
                return mTabList.size();
            }

            @Override
            public ITabView.TabIcon getIcon(int position) {
                UserCenterItem userCenterItem = mTabList.get(position);
                return new ITabView.TabIcon.Builder()
                        .setIcon(userCenterItem.getSelectIconResId(), userCenterItem.getIconResId())// 设置图标资源
                        .setIconSize(DensityUtil.dip2px(mContext, 14), DensityUtil.dip2px(mContext, 16))// 设置图标大小
                        .setIconMargin(DensityUtil.dip2px(mContext, 4))
                        .build();
            }

            @Override
            public ITabView.TabTitle getTitle(int position) {
                UserCenterItem userCenterItem = mTabList.get(position);
                return new ITabView.TabTitle.Builder()
                        .setContent(userCenterItem.getItem())// 设置文字
                        .setTextColor(mContext.getResources().getColor(R.color.velvonex_white),
                                mContext.getResources().getColor(R.color.velvonex_tab_title_select))
                        .setTextSize(12)
                        .build();
            }

            @Override
            public int getBackground(int position) {
                // 0 sets no background resource and the null badge shows none.
                return 0;
            }

            @Override
            public ITabView.TabBadge getBadge(int position) {
                return null;
            }
        });
    }

    @Override
    public void initVariable() {
        mContext = this;
        mTablayout = findViewById(R.id.tablayout);
        myViewPager = findViewById(R.id.view_pager);

        initTabList();

        setTabAdapter();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {
        try {
            // setTime(0) is applied to the tab layout only before jumping away from the first
            // page.
            if (selectPosition != 0) {
                mTablayout.setTime(0);
                myViewPager.setCurrentItem(selectPosition);
            }

            // Opening on the first page stores true under "person_red_point" plus the user's uid
            // in the "velvonex_file" preferences. A failure such as no logged-in user is caught
            // and printed.
            if (selectPosition == 0) {
                SPUtil.saveToSharedPreferences(UserCenterActivity.this, "person_red_point" + AccountManager.newInstance().getUser().getUid(), true, "velvonex_file");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Finishing on every pause closes this screen whenever it leaves the foreground.
        super.onPause();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the map and list so the views they hold are released. Any exception is logged, and
        // super.onDestroy still runs after the catch.
        try {
            if (mPersonalCenterManager != null && mPersonalCenterManager.viewMap != null) {
                mPersonalCenterManager.viewMap.clear();
                mPersonalCenterManager.viewMap = null;
            }
            if (mTabList != null) {
                mTabList.clear();
                mTabList = null;
            }
        } catch (Exception e) {
            Log.e("UserCenterActivity onDestroy error " + e);
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // With no sub-view recorded, or a key absent from the map, the screen closes;
                // otherwise that sub-view's back() runs and index is cleared. Any exception, such
                // as no manager because there was no personal tab, also closes it. super is
                // skipped for back, so the base class's back handling does not run.
                if (TextUtils.isEmpty(index) || !mPersonalCenterManager.viewMap.containsKey(index)) {
                    finish();
                } else if (index.equals("accountCancellation")) {
                    ((AccountDestroyView) mPersonalCenterManager.viewMap.get(index)).back();
                    index = "";
                } else if (index.equals("editPassword")) {
                    ((AccountModifyPasswordView) mPersonalCenterManager.viewMap.get(index)).back();
                    index = "";
                } else if (index.equals("bindEmail")) {
                    ((AccountBindEmailView) mPersonalCenterManager.viewMap.get(index)).back();
                    index = "";
                } else if (index.equals("useProtocol")) {
                    ((AccountUseProtocol) mPersonalCenterManager.viewMap.get(index)).back();
                    index = "";
                }
            } catch (Exception e) {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 个人中心
     */
    public class PersonalCenterManager {
        /**
         * Holds "personal" plus the four sub-views it can be swapped for. All five are built once
         * in the constructor, and onDestroy clears the map and sets it to null.
         */
        HashMap<String, View> viewMap;
        /**
         * Pager slot that replaceView overwrites.
         */
        private int tabIndex;

        PersonalCenterManager(int tabIndex) {
            viewMap = new HashMap<>();
            this.tabIndex = tabIndex;
            viewMap.put("personal", new PersonalCenterView(mContext));
            viewMap.put("bindEmail", new AccountBindEmailView(mContext));
            viewMap.put("accountCancellation", new AccountDestroyView(mContext));
            viewMap.put("editPassword", new AccountModifyPasswordView(mContext));
            viewMap.put("useProtocol", new AccountUseProtocol(mContext));
            // Called after the map is filled, since the listener looks up views by key.
            setPersonalCenterViewOnItemClickListener();
        }

        void setPersonalCenterViewOnItemClickListener() {
            PersonalCenterView mainView = (PersonalCenterView) viewMap.get("personal");
            if (mainView == null) {
                return;
            }
            mainView.setOnItemClickListener(new PersonalCenterView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, String mark) {
                    Log.d("onItemClick, position = " + position + ", mark = " + mark);
                    // Each known mark is recorded in index and its view replaces the personal
                    // page; unknown marks do nothing.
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

        public void returnMainView(View view) {
            // Puts the personal view back in the slot and removes the given view from the pager.
            replaceView(view, viewMap.get("personal"));
        }

        public void notifyEditPassword() {
            replaceView(viewMap.get("personal"), viewMap.get("editPassword"));
        }

        public void notifyPersonBindEmail() {
            ((PersonalCenterView) viewMap.get("personal")).notifyChanged();
        }

        private void replaceView(View oldView, View newView) {
            // The adapter's list is edited in place at tabIndex. Example: tabIndex 1 turns [faq,
            // personal] into [faq, editPassword].
            List<View> viewList = myPagerAdapter.getViews();
            viewList.remove(tabIndex);
            viewList.add(tabIndex, newView);
            myPagerAdapter.setViews(viewList);

            // The old view is taken off the pager's children before the refresh so the new view
            // can be shown in its slot.
            myViewPager.removeView(oldView);
            myPagerAdapter.notifyDataSetChanged();
            // Tabs are linked again and their adapter set again after the pager changes, so the
            // tab strip matches the refreshed pages.
            mTablayout.setupWithViewPager(myViewPager);
            setTabAdapter();
        }
    }

}
