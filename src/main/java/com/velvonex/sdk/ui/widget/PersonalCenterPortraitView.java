/*
 * Builds a portrait personal-center panel with the user's name, a close button and a list of
 * account actions whose set and order come from a server request. The constructor inflates the
 * layout, binds the views, fills the mark-to-resource tables and sends that request, then creates
 * the adapter and wires the listeners. The request callback appends rows to a list the adapter
 * shares and calls notifyChanged to redraw it. Row clicks go from the adapter to an inner
 * listener, which handles switching account and the recharge center itself and passes every other
 * mark to the listener set from outside. Closing, switching account and the recharge center cast
 * the context to UserCenterPortraitActivity, so the view must be hosted there.
 */
package com.velvonex.sdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvonex.sdk.VelvonexSDK;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.common.IAlertDialogInterface;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.account.PaymentCenterActivity;
import com.velvonex.sdk.ui.account.UserCenterPortraitActivity;
import com.velvonex.sdk.utils.AlertDialogUtil;
import com.velvonex.sdk.utils.DensityUtil;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterPortraitView extends RelativeLayout implements View.OnClickListener {

    /**
     * These marks are the keys of both resource tables and are compared with each server
     * "item_mark", so a server row shows only if its mark equals one of them exactly.
     */
    public static final String EDIT_PASSWORD = "editPassword";
    public static final String ACCOUNT_CANCELLATION = "accountCancellation";
    public static final String ACCOUNT_CHANGE = "accountChange";
    public static final String RECHARGE_CENTER = "rechargeCenter";
    public static final String BIND_EMAIL = "bindEmail";
    public static final String USE_PROTOCOL = "useProtocol";

    private Account mAccount;
    private ImageView mBack;
    private TextView mUser;
    private TextView mTitle;
    private ImageView mClose;
    private RecyclerView mRecyclerView;
    private PersonalCenterItemAdapter mPersonalCenterItemAdapter;
    /**
     * Maps a mark to its label string resource; the response loop keeps a row only if its mark has
     * an entry here.
     */
    private HashMap<String, Integer> itemNameDict = new HashMap<>();
    /**
     * Maps a mark to its icon drawable resource; it holds the same six keys as itemNameDict, so a
     * mark accepted by that table always finds an icon here.
     */
    private HashMap<String, Integer> itemImgDict = new HashMap<>();
    /**
     * This list is created in initVariable and handed to the adapter by reference, so rows added
     * by the request callback show up after notifyChanged without being passed again.
     */
    private ArrayList<Item> items;
    private Context mContext;
    private int iconOffsetPx;
    private OnItemClickListener mOnItemClickListener;

    public PersonalCenterPortraitView(Context context) {
        super(context);
        mContext = context;
        mAccount = AccountManager.newInstance().getAccount();
        // Vertical shift of 3 dp, in pixels, applied to the email icon so its bound and unbound
        // forms line up.
        iconOffsetPx = DensityUtil.dip2px(getContext(), 3.0f);


        LayoutInflater.from(getContext()).inflate(R.layout.velvonex_personal_center_port, this);

        // Order matters: initVariable creates the list and starts the request, and initView must
        // build the adapter before the response arrives because the callback's notifyChanged uses
        // it; initListener needs both the close view and the adapter.
        initVariable();
        initView();
        initListener();

    }

    private void initListener() {
        mClose.setOnClickListener(this);
        // Switching account and the recharge center are handled here; any other mark goes to the
        // outside listener if one is set, otherwise the click is dropped.
        mPersonalCenterItemAdapter.setmOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String mark) {
                if (mark.equals(ACCOUNT_CHANGE)) {
                    // The confirm dialog gets a null title, the switch prompt, yes and no labels,
                    // and orange and white button backgrounds.
                    AlertDialogUtil.showConfirmDialog((Activity) getContext(), new IAlertDialogInterface() {
                        @Override
                        public void onButtonClick(int which) {
                            // 0 is the first button, labelled with velvonex_yes_text.
                            if (which == 0)  //注销当前账户
                            {
                                // The logout result is ignored; the host's logout callback and the
                                // finish run right after the call without waiting for onFinished.
                                VelvonexSDK.newInstance().logout(new ApiCallBack<LoginResult>() {
                                    @Override
                                    public void onFinished(int statusCode, LoginResult data) {
                                    }
                                });
                                VelvonexSDK.newInstance().getIAccountActionCallback().onAccountLogout();
                                ((UserCenterPortraitActivity) mContext).finish();
                            }
                        }
                    }, null, mContext.getResources().getString(R.string
                                    .velvonex_switch_account_confirm), mContext.getResources().getString(R.string
                                    .velvonex_yes_text), mContext.getResources().getString(R.string.velvonex_no_text)
                            , mContext.getResources().getDrawable(R
                                    .drawable.velvonex_button_orange), mContext.getResources().getDrawable(R.drawable
                                    .velvonex_button_white));
                } else if (mark.equals(PersonalCenterPortraitView.RECHARGE_CENTER)) {
                    UserCenterPortraitActivity activity = (UserCenterPortraitActivity) mContext;
                    // Passing 0, 0 to overridePendingTransition turns off the enter and exit
                    // animations for the payment screen.
                    activity.startActivity(new Intent(mContext, PaymentCenterActivity.class));
                    activity.overridePendingTransition(0, 0);
                } else if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, position, mark);
                }
            }
        });
    }

    private void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mPersonalCenterItemAdapter = new PersonalCenterItemAdapter(getContext(), items);
        mRecyclerView.setAdapter(mPersonalCenterItemAdapter);
        String temp = mContext.getResources().getString(R.string.velvonex_account);
        // The velvonex_account string is a format pattern whose placeholder receives the current
        // user's name.
        mUser.setText(String.format(temp, AccountManager.newInstance().getUser().getName()));
        mTitle.setText(R.string.velvonex_personal_center);
        // The shared header layout has a back button, which this panel hides; only the close
        // button is used.
        mBack.setVisibility(GONE);


    }

    private void initVariable() {

        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.head_title);
        mRecyclerView = findViewById(R.id.recycler_view);
        mClose = findViewById(R.id.close);
        mUser = findViewById(R.id.user);

        //初始化数据

        items = new ArrayList<>();

        itemNameDict.put(EDIT_PASSWORD, R.string.velvonex_modify_password);
        itemNameDict.put(ACCOUNT_CANCELLATION, R.string.velvonex_account_destroy);
        itemNameDict.put(ACCOUNT_CHANGE, R.string.velvonex_account_switch);
        itemNameDict.put(RECHARGE_CENTER, R.string.velvonex_payment_center);
        itemNameDict.put(BIND_EMAIL, R.string.velvonex_bind_email);
        itemNameDict.put(USE_PROTOCOL, R.string.velvonex_use_protocol);


        itemImgDict.put(EDIT_PASSWORD, R.drawable.modify_password);
        itemImgDict.put(ACCOUNT_CANCELLATION, R.drawable.account_destory);
        itemImgDict.put(ACCOUNT_CHANGE, R.drawable.account_switch);
        itemImgDict.put(RECHARGE_CENTER, R.drawable.payment_center);
        itemImgDict.put(BIND_EMAIL, R.drawable.velvonex_binded_email);
        itemImgDict.put(USE_PROTOCOL, R.drawable.velvonex_use_protocol);

        // Called last so both tables are filled before any response is matched against them.
        getItem();
    }

    private void getItem() {
        Model model = new Model(mContext);
        // The request sends the account's user type and the item identifier "personal"; the
        // server's reply decides which rows appear and in what order.
        model.getUser().setUser_type(mAccount.getUserType());
        model.getOther().setItem_identifier("personal");
        VelvonexHttpHelper.getUserCenterDetails(mContext, model, new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int statusCode, JSONObject data) {
                Log.d("getUserCenterDetails, statusCode = " + statusCode + ", data = " + data);
                // With a non-zero status the list stays empty and notifyChanged is not called, so
                // no rows are shown.
                if (statusCode == 0) {
                    try {
                        JSONArray array = data.getJSONArray("content");
                        // Rows keep the server's order, and marks without a table entry are
                        // skipped; for example a content array of bindEmail, an unknown mark and
                        // rechargeCenter gives two rows, bind email then recharge center.
                        for (int i = 0; i < array.length(); i++) {
                            Item item = new Item();
                            String mark = array.getJSONObject(i).getString("item_mark");
                            if (itemNameDict.get(mark) != null) {
                                item.name = (mContext.getResources().getString(itemNameDict.get(mark)));
                                item.bitmap = BitmapFactory.decodeResource(mContext.getResources(), itemImgDict.get
                                        (mark));
                                item.mark = mark;
                                items.add(item);
                            }
                        }
                        notifyChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the close view is registered with this listener, in initListener.
        if (v.getId() == R.id.close) {
            ((UserCenterPortraitActivity) mContext).finish();
        }
    }


    /**
     * Row views share one click listener, the adapter itself, which reads the row position from
     * the view tag set during binding.
     */
    private class PersonalCenterItemAdapter extends RecyclerView.Adapter<PersonalCenterItemAdapter.ViewHolder> implements View
            .OnClickListener {

        private Context context;
        private ArrayList<Item> recyclerViewItems;
        private OnItemClickListener mOnItemClickListener;

        PersonalCenterItemAdapter(Context context, ArrayList<Item> recyclerViewItems) {
            this.context = context;
            this.recyclerViewItems = recyclerViewItems;
        }

        /**
         * Replaces the list the adapter reads and redraws; the click handler still reads marks
         * from the outer items list.
         */
        public void setRecyclerViewItems(ArrayList<Item> recyclerViewItems) {
            this.recyclerViewItems = recyclerViewItems;
            notifyDataSetChanged();
        }

        public ArrayList<Item> getRecyclerViewItems() {
            return recyclerViewItems;
        }

        public Item getItem(int index) {
            return recyclerViewItems.get(index);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                    .velvonex_personal_center_port_item_view, null);
            // The tag with the position is set later in onBindViewHolder, so the click handler
            // reads the position of the row the view is bound to now.
            v.setOnClickListener(this);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Views are recycled, so every branch below sets the icon, its bounds and the bindGift
            // visibility again instead of relying on the view's earlier state.
            Item item = recyclerViewItems.get(position);
            viewHolder.item.setText(item.name);
            viewHolder.itemView.setTag(position);

            // With no extra set on the account, the email row gets the unbound icon, moved down by
            // iconOffsetPx, and shows the bind-gift label.
            if (item.mark.equals(BIND_EMAIL) && TextUtils.isEmpty(mAccount.getExtra())) {

                Drawable drawable = getResources().getDrawable(R.drawable.velvonex_unbind_email);
                // If iconOffsetPx is 6 px and the icon is 48 px high, the bounds run from 6 to 54,
                // which moves the whole icon down without scaling it.
                drawable.setBounds(0, iconOffsetPx, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() + iconOffsetPx);
                viewHolder.item.setCompoundDrawables(drawable, null, null, null);
                viewHolder.bindGift.setVisibility(VISIBLE);
            } else if (StringUtil.isJapan(context) && item.mark.equals(EDIT_PASSWORD) && mAccount.getGender() == 0) {
                viewHolder.item.setText(R.string.velvonex_modify_password_ok);
                Drawable drawable = getResources().getDrawable(R.drawable.velvonex_ja_modify_password);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                viewHolder.item.setCompoundDrawables(drawable, null, null, null);
                viewHolder.item.setCompoundDrawablePadding(DensityUtil.dip2px(getContext(), 5f));
                viewHolder.bindGift.setVisibility(GONE);
            } else if (mAccount.getGender() == 0 && ((mAccount.getUserType() == 1 ||
                    (mAccount.getUserType() == 2) || (mAccount.getUserType() == 3) ||
                    (mAccount.getUserType() == 4) || (mAccount.getUserType() == 6) ||
                    (mAccount.getUserType() == 7))
                    && item.mark.equals(EDIT_PASSWORD))) { //这些账户类型显示设置密码

                viewHolder.item.setText(R.string.velvonex_setting_password);
                Drawable drawable = getResources().getDrawable(R.drawable.velvonex_ja_modify_password);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                viewHolder.item.setCompoundDrawables(drawable, null, null, null);
                viewHolder.item.setCompoundDrawablePadding(DensityUtil.dip2px(getContext(), 20f));
                viewHolder.bindGift.setVisibility(GONE);
            } else {
                // Default path: uses the bitmap decoded in getItem from itemImgDict and only
                // adjusts its bounds and gap per mark.
                BitmapDrawable bd = new BitmapDrawable(context.getResources(), recyclerViewItems.get(position)
                        .bitmap);
                bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
                if (item.mark.equals(BIND_EMAIL)) {
                    // Same iconOffsetPx offset as the unbound email icon, so bound and unbound icons sit at
                    // the same height.
                    bd.setBounds(0, iconOffsetPx, bd.getIntrinsicWidth(), bd.getIntrinsicHeight() + iconOffsetPx);
                } else if (StringUtil.isJapan(context) && item.mark.equals(EDIT_PASSWORD)) {
                    // The top is offset by 3 dp while the bottom adds iconOffsetPx, which is also 3 dp, so
                    // the icon keeps its height.
                    bd.setBounds(0, DensityUtil.dip2px(getContext(), 3f), bd.getIntrinsicWidth(), bd
                            .getIntrinsicHeight() + iconOffsetPx);
                    viewHolder.item.setCompoundDrawablePadding(DensityUtil.dip2px(getContext(), 5f));
                } else if (item.mark.equals(EDIT_PASSWORD)) {
                    // Non-Japan EDIT_PASSWORD rows keep the plain bounds set above but get a wider
                    // 25 dp gap between icon and text.
                    bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
                    viewHolder.item.setCompoundDrawablePadding(DensityUtil.dip2px(getContext(), 25f));
                } else {
                    // Puts back the gap read from the layout when the holder was created, undoing
                    // any wider gap left on a recycled view.
                    viewHolder.item.setCompoundDrawablePadding(viewHolder.defaultPadding);
                }
                viewHolder.item.setCompoundDrawables(bd, null, null, null);
                viewHolder.bindGift.setVisibility(GONE);
            }

            // Runs after every branch, so any email row, bound or not, ends with a 19 dp gap and
            // overrides what the default path set.
            if (item.mark.equals(BIND_EMAIL)) {
                viewHolder.item.setCompoundDrawablePadding(DensityUtil.dip2px(getContext(), 19f));
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows instead of failing.
            return (recyclerViewItems == null) ? 0 : recyclerViewItems.size();
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The position comes from the tag set at bind time and the mark from the outer
                // items list, which is the same list the adapter received at construction.
                mOnItemClickListener.onItemClick(v, (Integer) v.getTag(), items.get((Integer) v.getTag()).mark);
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView item, bindGift;
            int defaultPadding;

            ViewHolder(View view) {
                super(view);
                item = view.findViewById(R.id.item);
                bindGift = view.findViewById(R.id.bind_gift);
                // Captured once from the inflated layout so onBindViewHolder can restore the
                // layout's own icon gap on recycled views.
                defaultPadding = item.getCompoundDrawablePadding();
            }
        }

        void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }
    }

    /**
     * One row: the localized label, the decoded icon and the mark used for resource lookup and
     * click dispatch.
     */
    private class Item {
        private String name;
        private Bitmap bitmap;
        private String mark;
    }

    public interface OnItemClickListener {
        /**
         * Receives the clicked row view, its adapter position and its mark string.
         */
        void onItemClick(View v, int position, String mark);
    }

    /**
     * Redraws all rows; it must not be called before initView has created the adapter.
     */
    public void notifyChanged() {
        mPersonalCenterItemAdapter.notifyDataSetChanged();
    }

    /**
     * The listener set here receives only clicks on marks other than account change and recharge
     * center.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
