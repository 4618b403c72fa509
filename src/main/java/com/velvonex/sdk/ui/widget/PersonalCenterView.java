/*
 * Builds a personal-center panel that shows a two-column grid of account actions fetched from the
 * server and routes taps on them. On construction it reads the current account, inflates its
 * layout, binds its views and fills two lookup tables, then requests the item list. The response
 * adds an Item for each recognized mark and refreshes the adapter. The adapter picks each cell's
 * label and icon from the mark together with account fields such as user type, gender and the
 * extra value. Switching account and opening the payment center are handled here, other marks go
 * to a listener set from outside, and the close, switch and payment paths all require the hosting
 * context to be a UserCenterActivity.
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

import androidx.recyclerview.widget.GridLayoutManager;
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
import com.velvonex.sdk.ui.account.UserCenterActivity;
import com.velvonex.sdk.utils.AlertDialogUtil;
import com.velvonex.sdk.utils.DensityUtil;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterView extends RelativeLayout implements View.OnClickListener {
    /**
     * Marks compared against the "item_mark" values of the server response and passed to click
     * listeners to identify which action a cell stands for.
     */
    public static final String EDIT_PASSWORD = "editPassword";
    public static final String ACCOUNT_CANCELLATION = "accountCancellation";
    public static final String ACCOUNT_CHANGE = "accountChange";
    public static final String RECHARGE_CENTER = "rechargeCenter";
    public static final String BIND_EMAIL = "bindEmail";
    public static final String USE_PROTOCOL = "useProtocol";
    private RecyclerView mRecyclerView;
    private ImageView mClose;
    private TextView mUser;
    private PersonalCenterItemAdapter mPersonalCenterItemAdapter;
    private Context mContext;
    private Account mAccount;
    private int iconOffsetPx;
    private OnItemClickListener mOnItemClickListener;
    private ArrayList<Item> items;
    /**
     * Both tables map a mark to a resource id and hold the same six keys, so an image lookup
     * succeeds whenever the name lookup does.
     */
    private HashMap<String, Integer> itemNameDict = new HashMap<>();
    private HashMap<String, Integer> itemImgDict = new HashMap<>();


    /**
     * The order matters: initVariable creates the items list that initView hands to the adapter,
     * and initListener attaches to the adapter that initView creates.
     */
    public PersonalCenterView(Context context) {
        super(context);
        mContext = context;
        // A snapshot of the account taken once; every later bind reads this object rather than
        // asking AccountManager again.
        mAccount = AccountManager.newInstance().getAccount();
        // A 3dp distance converted to pixels, used to push some icons down within their bounds.
        iconOffsetPx = DensityUtil.dip2px(getContext(), 3);
        LayoutInflater.from(getContext()).inflate(R.layout.velvonex_personal_center, this);
        initVariable();
        initView();
        initListener();
    }

    private void initListener() {
        mClose.setOnClickListener(this);
        mPersonalCenterItemAdapter.setmOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String mark) {
                // Switching account asks for confirmation first; only button index 0 continues,
                // and any other index does nothing here.
                if (mark.equals(ACCOUNT_CHANGE)) {
                    AlertDialogUtil.showConfirmDialog((Activity) getContext(), new IAlertDialogInterface() {
                        @Override
                        public void onButtonClick(int index) {
                            if (index == 0) {
                                // The logout result is ignored: the logout notification and
                                // finish() run straight after the request, without waiting for
                                // onFinished.
                                VelvonexSDK.newInstance().logout(new ApiCallBack<LoginResult>() {
                                    @Override
                                    public void onFinished(int statusCode, LoginResult data) {

                                    }
                                });
                                VelvonexSDK.newInstance().getIAccountActionCallback().onAccountLogout();
                                ((UserCenterActivity) mContext).finish();
                            }
                        }
                    }, null, mContext.getResources().getString(R.string.velvonex_switch_account_confirm), mContext.getResources().getString(R.string.velvonex_yes_text), mContext.getResources().getString(R.string.velvonex_no_text), mContext.getResources().getDrawable(R.drawable.velvonex_button_orange), mContext.getResources().getDrawable(R.drawable.velvonex_button_white));
                } else if (mark.equals(RECHARGE_CENTER)) {
                    // This cast, like the ones for close and account switch, fails with
                    // ClassCastException unless the view was built with a UserCenterActivity
                    // context.
                    UserCenterActivity ctx = ((UserCenterActivity) mContext);
                    ctx.startActivity(new Intent(mContext, PaymentCenterActivity.class));
                    // Passing 0 for both animations opens the payment center with no transition.
                    ctx.overridePendingTransition(0, 0);
                } else if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, position, mark);
                }
            }
        });
    }


    private void initView() {

        // Two columns, with 1dp divider lines drawn in both directions so each cell is outlined.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        CommItemDecoration decorationVertical = CommItemDecoration.createVertical(mContext,
                mContext.getResources().getColor(R.color.velvonex_listview_line_color),
                DensityUtil.dip2px(mContext, 1));
        mRecyclerView.addItemDecoration(decorationVertical);
        CommItemDecoration decorationHorizontal = CommItemDecoration.createHorizontal(mContext,
                mContext.getResources().getColor(R.color.velvonex_listview_line_color),
                DensityUtil.dip2px(mContext, 1));
        mRecyclerView.addItemDecoration(decorationHorizontal);
        mPersonalCenterItemAdapter = new PersonalCenterItemAdapter(getContext(), items);
        mRecyclerView.setAdapter(mPersonalCenterItemAdapter);
        String value = mContext.getResources().getString(R.string.velvonex_account);
        // The account string resource is a format pattern whose placeholder receives the current
        // user's name.
        String accountText = String.format(value, AccountManager.newInstance().getUser().getName());
        mUser.setText(accountText);
    }

    private void initVariable() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mClose = (ImageView) findViewById(R.id.close);
        mUser = (TextView) findViewById(R.id.user);
        items = new ArrayList<>();

        itemNameDict.put(EDIT_PASSWORD, R.string.velvonex_modify_password);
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

        getItem();
    }

    /**
     * Asks the server for the "personal" item set for this user type. notifyChanged dereferences
     * the adapter that initView creates, so the refresh works only once initView has run.
     */
    private void getItem() {
        Model model = new Model(mContext);
        model.getUser().setUser_type(mAccount.getUserType());
        model.getOther().setItem_identifier("personal");
        VelvonexHttpHelper.getUserCenterDetails(mContext, model, new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int statusCode, JSONObject data) {
                Log.d("getUserCenterDetails, statusCode = " + statusCode + ", data = " + data);
                // Any non-zero status leaves items empty, so the grid shows no cells.
                if (statusCode == 0) {
                    try {
                        JSONArray jsonArray = data.getJSONArray("content");
                        // Cells keep the server's order. For example, content
                        // [{"item_mark":"bindEmail"},{"item_mark":"other"}] yields one cell,
                        // because "other" has no entry in itemNameDict and is skipped.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Item item = new Item();
                            JSONObject object = jsonArray.getJSONObject(i);
                            String item_mark = object.getString("item_mark");
                            if (itemNameDict.get(item_mark) != null) {
                                item.name = mContext.getResources().getString(itemNameDict.get(item_mark));
                                // Each icon is decoded once here and kept on the Item, so binding
                                // never decodes resources again.
                                item.bitmap = BitmapFactory.decodeResource(mContext.getResources(), itemImgDict.get(item_mark));
                                item.mark = item_mark;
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
        if (v.getId() == R.id.close) {
            ((UserCenterActivity) mContext).finish();
        }
    }

    /**
     * Receives taps for every mark except account switch and recharge center, which initListener
     * handles itself.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void notifyChanged() {
        mPersonalCenterItemAdapter.notifyDataSetChanged();
    }

    /**
     * Shares the outer items list by reference, so entries appended by getItem become visible
     * after notifyDataSetChanged.
     */
    private class PersonalCenterItemAdapter extends RecyclerView.Adapter<PersonalCenterItemAdapter.ViewHolder>
            implements View.OnClickListener {
        private OnItemClickListener mOnItemClickListener;
        private ArrayList<Item> recyclerViewItems;
        private Context context;

        PersonalCenterItemAdapter(Context context, ArrayList<Item> recyclerViewItems) {
            this.context = context;
            this.recyclerViewItems = recyclerViewItems;
        }

        /**
         * Replaces the list and redraws every cell.
         */
        public void setRecyclerViewItems(ArrayList<Item> recyclerViewItems) {
            this.recyclerViewItems = recyclerViewItems;
            notifyDataSetChanged();
        }

        public ArrayList<Item> getRecyclerViewItems() {
            return this.recyclerViewItems;
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside the list.
         */
        public Item getItem(int position) {
            return recyclerViewItems.get(position);
        }

        @Override
        public PersonalCenterItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.velvonex_personal_center_item_view, null);
            // One listener, the adapter itself, serves every cell; the tapped position is
            // recovered from the view tag set in onBindViewHolder.
            view.setOnClickListener(this);
            return new PersonalCenterItemAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PersonalCenterItemAdapter.ViewHolder holder, int position) {
            Item item = recyclerViewItems.get(position);
            holder.item.setText(item.name);
            // The tag must be refreshed on every bind because recycled views move to new
            // positions.
            holder.itemView.setTag(position);
            // An empty extra value means no email is bound: the cell gets the unbound icon and the
            // gift label is shown.
            if (item.mark.equals(BIND_EMAIL) && TextUtils.isEmpty(mAccount.getExtra())) {
                Drawable img = getResources().getDrawable(R.drawable.velvonex_unbind_email);
                // The top and bottom are both shifted by iconOffsetPx, which moves the icon down without
                // scaling it. For example, with iconOffsetPx = 6px and a 48px-high icon, the bounds run from
                // 6 to 54.
                img.setBounds(0, iconOffsetPx, img.getIntrinsicWidth(), img.getIntrinsicHeight() + iconOffsetPx);
                holder.item.setCompoundDrawables(img, null, null, null);
                holder.bindGift.setVisibility(View.VISIBLE);
            } else {
                holder.bindGift.setVisibility(View.GONE);
                // The checks run in order, so the Japan rule wins over the user-type rule; both
                // apply only to the password cell when gender is 0.
                if (StringUtil.isJapan(context) && item.mark.equals(EDIT_PASSWORD) && mAccount.getGender() == 0) {
                    holder.item.setText(R.string.velvonex_modify_password_ok);
                    Drawable img = getResources().getDrawable(R.drawable.velvonex_ja_modify_password);
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                    holder.item.setCompoundDrawables(img, null, null, null);
                    holder.item.setCompoundDrawablePadding(DensityUtil.dip2px(getContext(), 5));
                } else if (mAccount.getGender() == 0 && (mAccount.getUserType() == 1 || mAccount.getUserType() == 2 || mAccount.getUserType() == 3 || mAccount.getUserType() == 4 || mAccount.getUserType() == 6 || mAccount.getUserType() == 7) && item.mark.equals(EDIT_PASSWORD)) {
                    holder.item.setText(R.string.velvonex_setting_password);
                    Drawable img = getResources().getDrawable(R.drawable.velvonex_ja_modify_password);
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                    holder.item.setCompoundDrawables(img, null, null, null);
                    holder.item.setCompoundDrawablePadding(DensityUtil.dip2px(getContext(), 6));
                } else {
                    // The fallback uses the bitmap decoded at load time, first at its full
                    // intrinsic size.
                    BitmapDrawable img = new BitmapDrawable(context.getResources(), recyclerViewItems.get(position).bitmap);
                    img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                    // This path is reached for the email cell only when extra is non-empty, i.e.
                    // an email is bound, and that cell gets the same downward shift as the unbound
                    // icon.
                    if (item.mark.equals(BIND_EMAIL)) {
                        img.setBounds(0, iconOffsetPx, img.getIntrinsicWidth(), img.getIntrinsicHeight() + iconOffsetPx);
                    } else {
                        if (StringUtil.isJapan(context) && item.mark.equals(EDIT_PASSWORD)) {
                            // The top moves by 3dp and the bottom by iconOffsetPx, which is also 3dp. The
                            // icon keeps its height and sits lower.
                            img.setBounds(0, DensityUtil.dip2px(getContext(), 3), img.getIntrinsicWidth(), img.getIntrinsicHeight() + iconOffsetPx);
                            holder.item.setCompoundDrawablePadding(DensityUtil.dip2px(getContext(), 5));
                        } else if (item.mark.equals(EDIT_PASSWORD)){
                            img.setBounds(0, 0, img.getIntrinsicWidth(), img.getIntrinsicHeight());
                            holder.item.setCompoundDrawablePadding(DensityUtil.dip2px(getContext(), 10));
                        }
                    }
                    holder.item.setCompoundDrawables(img, null, null, null);
                    holder.bindGift.setVisibility(View.GONE);
                }
            }
            // The email cell gets 5dp padding whichever branch above chose its icon.
            if (item.mark.equals(BIND_EMAIL)) {
                holder.item.setCompoundDrawablePadding(DensityUtil.dip2px(getContext(), 5));
            }

        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty.
            return recyclerViewItems == null ? 0 : recyclerViewItems.size();
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The position comes from the view tag, and the mark is read from the outer items
                // list, the same list the adapter was built with.
                mOnItemClickListener.onItemClick(v, (int) v.getTag(), items.get((int) v.getTag()).mark);
            }
        }

        void setmOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        /**
         * Holds the label, which carries the icon as its left compound drawable, and the gift
         * label shown only for an unbound email.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView item;
            TextView bindGift;

            ViewHolder(View view) {
                super(view);
                item = (TextView) view.findViewById(R.id.item);
                bindGift = (TextView) view.findViewById(R.id.bind_gift);
            }
        }
    }

    /**
     * A grid cell: the localized label, the decoded icon and the mark identifying the action.
     */
    private class Item {
        private String name;
        private Bitmap bitmap;
        private String mark;
    }

    /**
     * Receives the tapped view, its adapter position and its mark, which is one of the constants
     * above.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, String mark);
    }
}
