/*
 * Asks the server to send a password-reset email for a user name and email address. The name field
 * is filled from the "name" intent extra or chosen from a popup of saved "selectphone" accounts.
 * sendResetEmail posts both values and, on success, opens the reset screen with them and finishes.
 * popupShowing tracks the popup so the list icon can toggle it, and the dismiss and item listeners
 * reset it. The remove listener deletes a saved entry and refills the name field from the first
 * entry still stored. The prefill in initViews reads name, which initData sets, so it shows only
 * if initData runs first.
 */
package com.common.lib.eightdroughtsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.lib.R;
import com.common.lib.eightdroughtentity.EightdRoughtSelectPhone;
import com.common.lib.eightdroughtlistener.RemoveUserinfoListner;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtpopupwindow.NameListPopup;
import com.common.lib.eightdroughtutils.L;
import com.common.lib.eightdroughtutils.ResourceIds;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ToastUtil;
import com.common.lib.eightdroughtwidget.LoadingDialogManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码界面
 */
public class EightdRoughtSdkFindPasswordActivity extends BaseActivity {

	private EditText mailboxEdit;
	private EditText usernameEdit;
	private View confirmView;
	private String username;
	private String email;
	private Context context = this;
	private ImageView backImage;
	private RelativeLayout backLayout;
	private ImageView nameListImage;
	/**
	 * The popup is built in initData over phoneList, the same list that itemClickListener indexes
	 * by position.
	 */
	private NameListPopup<EightdRoughtSelectPhone> namePopup;
	private View loginView;
	private String name;
	private List<EightdRoughtSelectPhone> phoneList=null;
	/**
	 * Boxed Boolean that is auto-unboxed in onClick; it is set false by each path that closes the
	 * popup.
	 */
	private Boolean popupShowing=false;

	@Override
	protected void initViews() {
		mailboxEdit = (EditText) findViewByResName("findpsw_et_mailbox");
		usernameEdit = (EditText) findViewByResName("findpsw_et_username");
		confirmView = findViewByResName("sdk_findpsw_notarize");
		backImage = (ImageView) findViewByResName("finspsw_back");
		backLayout = (RelativeLayout) findViewByResName("finspsw_back_rl");
		nameListImage = (ImageView) findViewByResName("iv_login_name_list");
		nameListImage.setOnClickListener(this);
		loginView = findViewByResName("login_view");
		// TextUtils.isEmpty also covers a null name, which getStringExtra returns when the extra
		// is absent.
		if(!TextUtils.isEmpty(name)){
			usernameEdit.setText(name);
		}
	}

	@Override
	protected void initData() {
		name=getIntent().getStringExtra("name");
		phoneList = SharedPreferenceUtil.getSelectBean(context, "selectphone");
		namePopup = new NameListPopup<>(this, phoneList, itemClickListener, removeListener);
		namePopup.setOnDismissListener(dismissListener);
	}

	@Override
	protected void setContentLayout() {
		setLayoutByName("activity_sdk_findpassword");
	}

	@Override
	protected void initExtras() {

	}

	@Override
	protected void bindListeners() {
		confirmView.setOnClickListener(this);
		backImage.setOnClickListener(this);
		backLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceIds.getViewId(this, "sdk_findpsw_notarize")) {
			sendResetEmail();
		} else if (v.getId() == ResourceIds.getViewId(context, "finspsw_back") ||
				v.getId() == ResourceIds.getViewId(context, "finspsw_back_rl")) {
			finish();
		}else if (v.getId() == ResourceIds.getViewId(context, "iv_login_name_list")) {
			// The icon toggles the popup: when popupShowing is true it dismisses, otherwise it
			// drops the list below loginView.
			if (popupShowing){
				popupShowing=false;
				if (namePopup != null) {
					namePopup.dismiss();
				}
			}else {
				popupShowing=true;
				if (namePopup != null) {
					namePopup.showAsDropDown(loginView);
				}
			}

		}
	}

	/**
	 * 发送重置密码邮件
	 */
	private void sendResetEmail() {
		// Both values are trimmed, so input that is only spaces counts as empty. Only emptiness is
		// checked, not the form of the email.
		username = usernameEdit.getText().toString().trim();
		email = mailboxEdit.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(context, R.string.login_account_null, Toast.LENGTH_SHORT).show();
		} else {
			if (TextUtils.isEmpty(email)) {
				Toast.makeText(context, R.string.email_null, Toast.LENGTH_SHORT).show();
			} else {
				// The loading dialog is dismissed on each callback path: network failure, success,
				// server error code and parse error.
				LoadingDialogManager.show(context);
				HashMap<String, String> map = new HashMap<>();
				map.put("email", email);
				map.put("name", username);
				EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_FINDPSWSENDEMAIL, map, new EightdRoughtCallBackUtil.CallBackStringWarp() {

					@Override
					public void onFailureData(int code, String error) {
						L.e("请求结果", error);
						ToastUtil.showNetworkError(context);
						LoadingDialogManager.dismissAll();
					}

					@Override
					public void onResponseData(String response) {
						L.e("请求结果", response);
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(response);
							// A missing "code" reads as 0 and shows the server's msg as a failure.
							int code = jsonObject.optInt("code");
							String msg = jsonObject.optString("msg");
							if (code == 1) {
								// The reset screen receives the trimmed email and name captured
								// when the request was sent.
								Intent intent = new Intent(context, EightdRoughtResetpasswordsActivity.class);
								intent.putExtra("email", email);
								intent.putExtra("name", username);
								startActivity(intent);
								LoadingDialogManager.dismissAll();
								finish();
							} else {
								LoadingDialogManager.dismissAll();
								ToastUtil.showMessage(context, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							LoadingDialogManager.dismissAll();
							ToastUtil.showNetworkError(context);
						}
					}
				});
			}
		}
	}

	private RemoveUserinfoListner removeListener = new RemoveUserinfoListner() {
		@Override
		public void removeuserinfosuccess(int position, List<EightdRoughtSelectPhone> list) {
			// The entry is removed from the list the popup passed in and saved. The stored list is
			// then read again, and the name field shows its first entry or is cleared when none
			// remain.
			if (list!=null&& list.size()>0) {
				list.remove(position);
				SharedPreferenceUtil.putSelectBean(context, list, "selectphone");
				List<EightdRoughtSelectPhone> selectPhones = SharedPreferenceUtil.getSelectBean(EightdRoughtSdkFindPasswordActivity.this, "selectphone");
				if (selectPhones != null && selectPhones.size() > 0) {
					EightdRoughtSelectPhone selectPhone = selectPhones.get(0);
					usernameEdit.setText(selectPhone.getName());
				} else {
					usernameEdit.setText(null);
				}
			}
		}
	};

	/**
	 * popupwindow消失监听
	 */
	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			// Keeps the flag correct when the popup closes by an outside touch, so the next icon
			// tap opens it instead of trying to dismiss it.
			popupShowing=false;

		}
	};

	/**
	 * popupwindow条目监听
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			namePopup.dismiss();
			popupShowing=false;
			// The position indexes phoneList, the list the popup was built from in initData.
			String name = phoneList.get(position).getName();
			usernameEdit.setText(name);

		}
	};
}
