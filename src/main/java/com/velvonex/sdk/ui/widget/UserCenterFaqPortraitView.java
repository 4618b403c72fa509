/*
 * Shows a portrait FAQ panel inside the user-center screen, and asks the server for FAQ entries
 * once, when it is built. The entries are sorted by their numeric type into four shared lists, and
 * a grid gets one tile for each category that has entries. Tapping a tile hides the grid, shows
 * the back button and the list area, and gives that category's list to the recycler adapter.
 * Tapping a row fills in the question and answer and swaps the list for the answer panel. Back
 * steps out one level at a time: from the answer to the list, then from the list to the grid.
 */
package com.velvonex.sdk.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvonex.sdk.bean.FaqBean;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.account.UserCenterPortraitActivity;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterFaqPortraitView extends RelativeLayout implements View.OnClickListener {
    private TextView mTitle;
    private RelativeLayout mContentLayout;
    private TextView mTvProblem;
    private RecyclerView mRecyclerView;
    private ImageView mClose;
    private TextView mTvContent;
    private ImageView mBack;
    private FaqItemAdapter faqItemAdapter;
    private RelativeLayout mFaqLayout;
    private Context mContext;
    private GridView faqGridView;

    /**
     * Filled by getFaqDataItem by FaqBean type (4 other, 2 game, 3 recharge, 1 login). Each list
     * is created once, then cleared and refilled in place, so an adapter already holding one of
     * these lists sees the new contents.
     */
    private List<FaqBean> faqBeanOther = new ArrayList<>();
    private List<FaqBean> faqBeanGame = new ArrayList<>();
    private List<FaqBean> faqBeanRecharge = new ArrayList<>();
    private List<FaqBean> faqBeanLogin = new ArrayList<>();
    private RelativeLayout mRecyclerLayout;

    public UserCenterFaqPortraitView(Context context) {
        super(context);
        Log.i("UserCenterFaqView init");
        this.mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.velvonex_faq_port_center, this);

        // The order is required: initVariable finds the views that the next two calls use, and
        // initView creates faqItemAdapter, which initListener attaches to.
        initVariable();
        initView();
        initListener();
        getFaqDataItem();
    }

    private void initListener() {
        mClose.setOnClickListener(this);
        mBack.setOnClickListener(this);
        faqItemAdapter.setmOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, FaqBean recyclerViewItem, int position) {
                String faqTitle = recyclerViewItem.getFaqTitle();
                // The number matches the row label, so the item at position 0 titled "Reset
                // password" shows as "1.Reset password".
                mTvProblem.setText((position + 1) + "." + faqTitle);

                String faqContent = recyclerViewItem.getFaqContent();
                // When the content is null or empty, the text view keeps whatever text the last
                // opened item set.
                if (!TextUtils.isEmpty(faqContent)) {
                    // Each "##" becomes a line break, so "Open settings##Tap account" shows on two
                    // lines; "##" has no regex meaning, so replaceAll treats it literally.
                    if (faqContent.contains("##")) {
                        mTvContent.setText(faqContent.replaceAll("##", "\n"));
                    }else {
                        mTvContent.setText(faqContent);
                    }
                }
                showFaqContent(true);
            }
        });
    }

    private void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // The adapter starts with no list, and getItemCount returns 0 until a grid tile supplies a
        // category list.
        faqItemAdapter = new FaqItemAdapter(null);
        mRecyclerView.setAdapter(faqItemAdapter);

        mTitle.setText("FAQ");
        // The grid is the first screen, so there is no level to go back to yet.
        mBack.setVisibility(GONE);
    }

    private void initVariable() {
        mTitle = findViewById(R.id.head_title);
        mContentLayout = findViewById(R.id.content_layout);
        mTvProblem = findViewById(R.id.tv_problem);
        mRecyclerView = findViewById(R.id.recycler_view);
        mClose = findViewById(R.id.close);
        mTvContent = findViewById(R.id.tv_content);
        mBack = findViewById(R.id.back);
        mFaqLayout = findViewById(R.id.faq_layout);
        faqGridView = findViewById(R.id.faq_grid_view);
        mRecyclerLayout = findViewById(R.id.recycler_layout);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The cast needs the view to have been built with a UserCenterPortraitActivity context;
        // any other context throws ClassCastException here.
        if (id == R.id.close) {
            ((UserCenterPortraitActivity)mContext).finish();
        } else if (id == R.id.back) {
            clickBack();
        }
    }

    /**
     * When shown, the content panel covers the list, which is made INVISIBLE so it keeps its
     * layout space; when hidden, the panel is removed with GONE.
     */
    private void showFaqContent(boolean show){
        if (show){
            mContentLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
        }else {
            mContentLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The back button has two levels: an open answer returns to the list, otherwise a visible list
     * returns to the grid.
     */
    private void clickBack() {
        if ( mContentLayout.getVisibility() == View.VISIBLE){
            showFaqContent(false);
        }else if (mRecyclerView.getVisibility() ==View.VISIBLE){
            showBackImg(false);
        }
    }

    /**
     * True switches to list mode (grid hidden, back button and list container shown); false
     * restores the grid screen.
     */
    private void showBackImg(boolean isShow) {
        if (isShow){
            mFaqLayout.setVisibility(GONE);
            mBack.setVisibility(VISIBLE);
            mRecyclerLayout.setVisibility(View.VISIBLE);
        }else {
            mFaqLayout.setVisibility(VISIBLE);
            mBack.setVisibility(GONE);
            mRecyclerLayout.setVisibility(GONE);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, FaqBean recyclerViewItem, int position);
    }

    /**
     * All rows share one click listener, the adapter itself, and each row's position is read back
     * from its view tag.
     */
    private class FaqItemAdapter extends RecyclerView.Adapter<FaqItemAdapter.ViewHolder> implements View.OnClickListener {

        private List<FaqBean> recyclerViewItems;
        private OnItemClickListener mOnItemClickListener;

        FaqItemAdapter(List<FaqBean> recyclerViewItems) {
            this.recyclerViewItems = recyclerViewItems;
        }

        /**
         * This stores the caller's list reference, not a copy, and then redraws every row.
         */
        public void setRecyclerViewItems(List<FaqBean> recyclerViewItems) {
            this.recyclerViewItems = recyclerViewItems;
            notifyDataSetChanged();
        }

        public List<FaqBean> getRecyclerViewItems() {
            return recyclerViewItems;
        }

        /**
         * Throws if no list has been set yet, because the list starts as null.
         */
        public FaqBean getItem(int position) {
            return recyclerViewItems.get(position);
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            View line;
            TextView item;

            ViewHolder(View itemView) {
                super(itemView);
                line = itemView.findViewById(R.id.line);
                item = itemView.findViewById(R.id.item);
            }
        }

        @Override
        public FaqItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means layout params declared on the item's root element
            // are not applied.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.velvonex_faq_center_item_view, null);
            view.setOnClickListener(this);
            return new FaqItemAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FaqItemAdapter.ViewHolder holder, int position) {
            FaqBean faqBean = recyclerViewItems.get(position);
            holder.item.setText((position + 1) + "." + faqBean.getFaqTitle());
            // The tag is rewritten on every bind, so a recycled row always reports its current
            // position when clicked.
            holder.itemView.setTag(position);
            // The divider is hidden on the last row only; with 3 items, position 2 hides it and
            // positions 0 and 1 show it.
            if (position == recyclerViewItems.size() - 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            return recyclerViewItems == null ? 0 : recyclerViewItems.size();
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                //注意这里使用getTag方法获取数据
                mOnItemClickListener.onItemClick(view, recyclerViewItems.get((int) view.getTag()),(int) view.getTag());
            }
        }

        void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }
    }

    /**
     * Supplies the category tiles for faqGridView, one GridViewBean per tile.
     */
    public class GridAdapter extends BaseAdapter{
        private List<UserCenterFaqPortraitView.GridViewBean> datas;
        public GridAdapter(List<UserCenterFaqPortraitView.GridViewBean> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final UserCenterFaqPortraitView.GridViewBean item = (UserCenterFaqPortraitView.GridViewBean) getItem(position);
            UserCenterFaqPortraitView.GridAdapter.ViewHolder holder;
            // A new row inflates its views and stores them in a holder kept in its tag; a recycled
            // row reads the holder back from that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.velvonex_faq_gridview_item, null);
                holder = new UserCenterFaqPortraitView.GridAdapter.ViewHolder();
                holder.imageView = convertView.findViewById(R.id.faq_item_img);
                holder.nameTv = convertView.findViewById(R.id.faq_item_tv);
                convertView.setTag(holder);
            } else {
                holder = (UserCenterFaqPortraitView.GridAdapter.ViewHolder) convertView.getTag();
            }

            holder.nameTv.setText(item.getName());
            holder.imageView.setImageResource(item.getDrawableId());
            // The id is captured for the click handler: 1 login, 2 game, 3 recharge, 4 other. Any
            // other id only switches to list mode and keeps the current list.
            final int id = item.getId();
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBackImg(true);
                    if (id == 1){
                        faqItemAdapter.setRecyclerViewItems(faqBeanLogin);
                    }else if (id == 3){
                        faqItemAdapter.setRecyclerViewItems(faqBeanRecharge);

                    }else if (id == 2){
                        faqItemAdapter.setRecyclerViewItems(faqBeanGame);
                    }else if (id == 4){
                        faqItemAdapter.setRecyclerViewItems(faqBeanOther);
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView nameTv;
        }
    }
    /**
     * An inner, non-static class, so each instance needs an enclosing view; instances are created
     * only in the request callback.
     */
    public class GridViewBean {
        private Integer drawableId;
        private String name;
        private int id;

        public GridViewBean(String name, Integer drawableId, int id) {
            this.drawableId = drawableId;
            this.name = name;
            this.id = id;

        }

        public String getName() {
            return name;
        }

        public Integer getDrawableId() {
            return drawableId;
        }

        public int getId() {
            return id;
        }
    }
    /**
     * Builds the request from the current account's type, name, uid and session id, plus a
     * language code. For example, "zh-tw" sends "2", "ja-jp" sends "5", and "en-us" falls through
     * to "3".
     */
    public void getFaqDataItem() {
        final Model model = new Model(mContext);
        model.getUser().setUser_type(AccountManager.newInstance().getAccount().getUserType());
        model.getUser().setUser_name(AccountManager.newInstance().getAccount().getUserName());
        model.getUser().setUser_id(AccountManager.newInstance().getUser().getUid());
        model.getUser().setAccess_token(AccountManager.newInstance().getUser().getSessionId());

        String language = StringUtil.getLocalLanguage();
        if ("zh-cn".equals(language)) {
            model.getOther().setLanguage("1");
        } else if ("ko-kr".equals(language)){
            model.getOther().setLanguage("4");
        }else if ("zh-mo".equals(language) || "zh-tw".equals(language) || "zh-hk".equals(language)){
            model.getOther().setLanguage("2");
        }else if ("ja-jp".equals(language)){
            model.getOther().setLanguage("5");
        }else {
            model.getOther().setLanguage("3");
        }
        VelvonexHttpHelper.getFaqDataItem(mContext, model, new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int code, JSONObject t) {
                // Only code 0 is handled; any other code leaves the lists and grid as they were.
                if (code == 0) {
                    try {
                        // Clearing first stops a repeated call from adding duplicate entries.
                        faqBeanOther.clear();
                        faqBeanLogin.clear();
                        faqBeanRecharge.clear();
                        faqBeanGame.clear();

                        JSONArray contentArray = t.getJSONArray("content");
                        Gson gson = new Gson();
                        List<FaqBean> faqBeanList = gson.fromJson(contentArray.toString(), new TypeToken<List<FaqBean>>() {
                        }.getType());
                        // If the parsed list is empty, the grid keeps its previous adapter, even
                        // though the four lists were just cleared.
                        if (!CollectionUtils.isEmpty(faqBeanList)) {
                            for (FaqBean faq : faqBeanList ) {
                                // Entries whose type is outside 1 to 4 are dropped.
                                if (faq.getType() == 1){
                                    faqBeanLogin.add(faq);
                                }else if (faq.getType() == 3){
                                    faqBeanRecharge.add(faq);
                                }else if (faq.getType() == 2){
                                    faqBeanGame.add(faq);
                                }else if (faq.getType() == 4){
                                    faqBeanOther.add(faq);
                                }
                            }
                            // Tiles are always in the order login, recharge, game, other, and
                            // empty categories are skipped. If only login and other entries
                            // arrive, the grid gets two tiles.
                            List<UserCenterFaqPortraitView.GridViewBean>  gridViewBeans = new ArrayList<>();
                            if (!CollectionUtils.isEmpty(faqBeanLogin)){
                                gridViewBeans.add(new UserCenterFaqPortraitView.GridViewBean(mContext.getString(R.string.velvonex_faq_login), R.drawable.centern_faq_sign,1));
                            }
                            if (!CollectionUtils.isEmpty(faqBeanRecharge)){
                                gridViewBeans.add(new UserCenterFaqPortraitView.GridViewBean(mContext.getString(R.string.velvonex_faq_recharge), R.drawable.centern_faq_charge,3));
                            }
                            if (!CollectionUtils.isEmpty(faqBeanGame)){
                                gridViewBeans.add(new UserCenterFaqPortraitView.GridViewBean(mContext.getString(R.string.velvonex_faq_game), R.drawable.centern_faq_game,2));
                            }
                            if (!CollectionUtils.isEmpty(faqBeanOther)){
                                gridViewBeans.add(new UserCenterFaqPortraitView.GridViewBean(mContext.getString(R.string.velvonex_faq_other), R.drawable.centern_faq_other,4));
                            }

                            UserCenterFaqPortraitView.GridAdapter adapter = new UserCenterFaqPortraitView.GridAdapter(gridViewBeans);
                            faqGridView.setAdapter(adapter);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("getFaqDataItem error" + e);
                    }
                }
            }
        });


    }
}
