package com.velvonex.sdk.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velvonex.customer.activity.CustomerServiceActivity;
import com.velvonex.sdk.bean.RoleInfo;
import com.velvonex.sdk.bean.User;
import com.velvonex.sdk.bean.UserCenterBean;
import com.velvonex.sdk.bean.UserCenterItem;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.fanti.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.account.IUserCenter;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.logic.AccountManager;
import com.velvonex.sdk.ui.account.UserCenterActivity;
import com.velvonex.sdk.ui.account.UserCenterPortraitActivity;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user center plugin, loaded by name by UserCenterAdapter: the float button over the game,
 * the user center screens with the tabs the server lists (suspendTab/obtain/), and the
 * customer-service chat.
 */
public class UserCenter implements IUserCenter {
    private Context mContext;
    private View mFloatView;
    /**
     * Cleared by gotoFloatView(context, false): the game opens the center from its own button and
     * the float button stays hidden until gotoFloatView(context, true).
     */
    private boolean mFloatEnabled = true;

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void gotoCustomer(RoleInfo roleInfo) {
        Intent intent = new Intent(mContext, CustomerServiceActivity.class);
        intent.putExtra("action_params", roleInfo);
        startActivity(mContext, intent);
    }

    @Override
    public void gotoFloatView(Context context, boolean visibleFloat) {
        mFloatEnabled = visibleFloat;
        if (!visibleFloat) {
            hideFloatWindow(context);
        }
        openUserCenter(context, AccountManager.newInstance().getUser().getUid());
    }

    /**
     * The Japan build has no float button (UserCenterAdapter skips it there); its game opens the
     * center for the given user id.
     */
    @Override
    public void gotoJapanFloatView(Context context, String userId) {
        openUserCenter(context, userId);
    }

    /**
     * Adds the float button to the game activity's content, once; a context that is not an
     * Activity has no content to add it to.
     */
    @Override
    public void showFloatWindow(Context context) {
        if (!mFloatEnabled || !(context instanceof Activity)) {
            return;
        }
        if (mFloatView == null || mFloatView.getContext() != context) {
            hideFloatWindow(context);
            mFloatView = LayoutInflater.from(context).inflate(R.layout.velvonex_float_window, null);
            mFloatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserCenter(v.getContext(), AccountManager.newInstance().getUser().getUid());
                }
            });
        }
        if (mFloatView.getParent() == null) {
            ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
            content.addView(mFloatView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        }
    }

    @Override
    public void hideFloatWindow(Context context) {
        if (mFloatView != null && mFloatView.getParent() != null) {
            ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
        }
    }

    @Override
    public void release() {
        hideFloatWindow(mContext);
        mFloatView = null;
        mContext = null;
    }

    /**
     * The user center and chat screens are started without a request code and give the game
     * activity no result, so there is nothing to handle here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Asks the server for the user center's tabs, then opens the landscape or the portrait center
     * (after the screen's orientation) on the first tab. A failed request or an empty list opens
     * nothing and says so.
     */
    private void openUserCenter(final Context context, String userId) {
        Model model = new Model(context);
        model.getUser().setUser_id(userId);
        User user = AccountManager.newInstance().getUser();
        if (user != null) {
            model.getUser().setAccess_token(user.getSessionId());
        }
        Account account = AccountManager.newInstance().getAccount();
        if (account != null) {
            model.getUser().setUser_name(account.getUserName());
            model.getUser().setUser_type(AccountManager.newInstance().getUserType());
        }
        VelvonexHttpHelper.getUserCenterItem(context, model, new ApiCallBack<JSONObject>() {
            @Override
            public void onFinished(int code, JSONObject data) {
                List<UserCenterItem> items = code == 0 ? parseItems(data) : null;
                if (items == null || items.isEmpty()) {
                    Log.e("getUserCenterItem failed, code = " + code);
                    ToastUtil.showShortToast(context, R.string.velvonex_usercenter_load_fail);
                    return;
                }
                UserCenterBean bean = new UserCenterBean(0, items);
                boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                Intent intent = new Intent(context, portrait ? UserCenterPortraitActivity.class : UserCenterActivity.class);
                intent.putExtra("action_params", bean);
                startActivity(context, intent);
            }
        });
    }

    /**
     * content[] of {"item_identifier", "item" (the tab title)}, in tab order; the icons are the
     * SDK's own per identifier. Null when the answer has no such list.
     */
    private List<UserCenterItem> parseItems(JSONObject data) {
        try {
            JSONArray content = data.getJSONArray("content");
            List<UserCenterItem> items = new ArrayList<>();
            for (int i = 0; i < content.length(); i++) {
                JSONObject object = content.getJSONObject(i);
                String identifier = object.getString("item_identifier");
                int icon = getIconResId(identifier);
                items.add(new UserCenterItem(identifier, object.optString("item"), icon, icon));
            }
            return items;
        } catch (Exception e) {
            Log.e("parse user center items error " + e);
            return null;
        }
    }

    private int getIconResId(String identifier) {
        if ("personal".equals(identifier)) {
            return android.R.drawable.ic_menu_myplaces;
        }
        if ("faq".equals(identifier)) {
            return android.R.drawable.ic_menu_help;
        }
        return 0;
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
