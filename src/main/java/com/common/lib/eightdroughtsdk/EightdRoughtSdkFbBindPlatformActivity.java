/*
 * Turns a local account form into a server-side bind and then saves a picture of the bound
 * account. submitBindForm checks the user name, password and confirmation on the device, then
 * bindAccount posts them with the saved token. On success the new token and name are stored. The
 * account moves to the front of the saved "selectphone" list, a guide screen may start, and the
 * storage-permission step ends in shareScreenshot. That method captures fastLoginView to an image,
 * registers it with the media library and finishes the activity. The name and password fields are
 * written by submitBindForm and read by bindAccount's success callback.
 */
package com.common.lib.eightdroughtsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.common.lib.DataStore;
import com.common.lib.R;
import com.common.lib.eightdroughtentity.EightdRoughtSelectPhone;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtutils.L;
import com.common.lib.eightdroughtutils.ResourceIds;
import com.common.lib.eightdroughtutils.ScreenshotUtils;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * fast login 账号绑定
 */
public class EightdRoughtSdkFbBindPlatformActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used both as a Context and, for the guide screen, cast to Activity, which works because it
     * holds this activity.
     */
    private Context context = this;
    private EditText nameEdit;
    private EditText passwordEdit;
    private EditText affirmEdit;
    private Button confirmButton;
    private String name;
    private String password;
    private String affirmPassword;
    /**
     * The area captured to an image by shareScreenshot after a successful bind.
     */
    private View fastLoginView;
    private TextView fbAccountText;

    @Override
    protected void initViews() {
        // Views are found by resource-name strings, so each name must match an id in the layout
        // chosen in setContentLayout.
        nameEdit = (EditText) findViewByResName("et_user_name");
        passwordEdit = (EditText) findViewByResName("et_user_psd");
        affirmEdit = (EditText) findViewByResName("et_affirm_new_psd");
        confirmButton = (Button) findViewByResName("confirm_change_btn");
        confirmButton.setOnClickListener(this);
        fastLoginView=findViewByResName("ll_fast_login_shot");
        fbAccountText= (TextView) findViewByResName("fbaccount_text");
        // The account label is replaced only when the stored user name is non-empty; otherwise the
        // layout's own text stays.
        if (!TextUtils.isEmpty(DataStore.getInstance().getUserInfo().getName())){
            fbAccountText.setText(DataStore.getInstance().getUserInfo().getName());
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_sdkfbbindplatfrom");
    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    public void onClick(View view) {
        // The id is resolved by name at click time, so this string must stay the same as the one
        // used in initViews.
        if (view.getId() == ResourceIds.getViewId(context, "confirm_change_btn")) {
            submitBindForm();
        }
    }

    /***
     * 返回键: 通知登录取消并拦截
     * @param keyCode   按键码
     * @param event     事件
     * @return  是否已处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first back event (repeat count 0) is handled: the login listener, if
                // any, is told of the cancel and the key is consumed, so the activity stays open.
                // Held-key repeats break out to super.
                if (event.getRepeatCount() == 0) {
                    if (DataStore.getInstance() != null) {
                        if (DataStore.getInstance().getAppLoginListener() != null) {
                            DataStore.getInstance().getAppLoginListener()
                                    .onLogincancel();
                        }
                    }
                    return true;
                }

                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 提交数据
     */
    private void submitBindForm() {
        // Checks run in order: empty name, empty password, name shorter than 6, password shorter
        // than 6, then mismatch, showing one toast for the first failure. For example, name
        // "abcde" with password "123456" stops at the length check with no request sent.
        name = nameEdit.getText().toString();
        password = passwordEdit.getText().toString();
        affirmPassword = affirmEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.login_account_null, Toast.LENGTH_SHORT).show();
        } else {
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, R.string.login_psd_null, Toast.LENGTH_SHORT).show();
            } else {
                if(name.length()<6){
                    Toast.makeText(this, R.string.login_account_less6, Toast.LENGTH_SHORT).show();
                }else if(password.length()<6){
                    Toast.makeText(this, R.string.login_psd_less6, Toast.LENGTH_SHORT).show();
                }
                else{
                    // An empty confirmation fails here, because the earlier check has already
                    // ruled out an empty password.
                    if (password.equals(affirmPassword)) {
                        bindAccount();
                    } else {
                        Toast.makeText(this, R.string.login_psd_not_equals, Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }


    }

    /**
     * 请求绑定账号
     */
    private void bindAccount() {

        // Falls back to an empty string when no token was ever saved; the value is sent along with
        // the form.
        String token = (String) SharedPreferenceUtil.getPreference(context, "token", "");
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("password", password);
        map.put("affirm_psd",affirmPassword);
        map.put("token", token);
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_PLATFORM_BIND, map, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int code, String error) {
                L.e("请求结果", error);
                ToastUtil.showNetworkError(context);
            }

            @Override
            public void onResponseData(String response) {
                L.e("SdkFbBindPlatformActivi请求结果  response   --- > ", response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // optInt yields 0 when "code" is absent, so a reply without it takes the
                    // failure branch and shows msg.
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (code == 1) {
                        // The permission check starts before the stored values below are updated.
                        // Its paths end in finish(), either from the screenshot callback or on
                        // denial.
                        checkStoragePermission();
                        // The returned token overwrites the saved one, and the returned name
                        // updates the in-memory user info shown by initViews.
                        String token = data.optString("token");
                        String userName = data.optString("name");
                        String userId = data.optString("user_id");
                        DataStore.getInstance().getUserInfo().setName(userName);
                        SharedPreferenceUtil.savePreference(context, "token", token);
                        // The saved entry keeps the name and password typed here, paired with the
                        // user id from the server.
                        EightdRoughtSelectPhone selectPhone = new EightdRoughtSelectPhone();
                        selectPhone.setName(name);
                        selectPhone.setPassword(password);
                        selectPhone.setUserid(userId);
                        List<EightdRoughtSelectPhone> list = new ArrayList<>();
                        List<EightdRoughtSelectPhone> selectBps = SharedPreferenceUtil.getSelectBean(context, "selectphone");
                        // An entry with the same user id is dropped and the new one is put at
                        // index 0, so the latest bind comes first. Example: [A(id 5), B(id 7)]
                        // with userId 7 becomes [new, A].
                        if (selectBps != null && selectBps.size() > 0) {
                            for (int i = 0; i < selectBps.size(); i++) {
                                if (userId.equals(selectBps.get(i).getUserid())) {
                                    selectBps.remove(i);
                                }
                            }
                            selectBps.add(0, selectPhone);
                            SharedPreferenceUtil.putSelectBean(context, selectBps, "selectphone");
                        } else {
                            list.add(selectPhone);
                            SharedPreferenceUtil.putSelectBean(context, list, "selectphone");
                        }
                        //显示指导图
                        if (1 == DataStore.getInstance().getUserInfo().getUpdate_app_show()){
                            EightdRoughtGuideActivity.start((Activity) context);
                        }
                    } else {
                        ToastUtil.showMessage(context, msg);

                    }
                } catch (JSONException e) {
                    // A parse error is only logged; no toast is shown and the activity stays open.
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * check storage permission
     */
    private void checkStoragePermission() {
        // Below API 23 no runtime grant is needed, so the screenshot is taken right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storagePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> permissions = new ArrayList<>();
            // The list only records whether a request is needed; the request itself passes a fixed
            // one-element array.
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }else {
                shareScreenshot();
            }
            if (!permissions.isEmpty()) {
                // Request code 0 is the case handled in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        } else {
            shareScreenshot();
        }
    }

    /**
     * @param requestCode  The request code passed in
     *                     {@link ActivityCompat#requestPermissions(android.app.Activity, String[], int)}
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions
     *                     which is either {@link PackageManager#PERMISSION_GRANTED}
     *                     or {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #checkStoragePermission()
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 0 is handled here; other codes go to the base class.
        switch (requestCode) {
            case 0: {
                for (int i = 0; i < permissions.length; i++) {
                    // A grant starts the screenshot, which finishes the activity after capture. A
                    // denial finishes the activity at once, without saving an image.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        //user granted the permission
                        shareScreenshot();
                        L.e("Permissions --> Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        //user rejected the permission
                        finish();
                        L.e("Permissions --> Permission Denied: " + permissions[i]);
                    }
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void shareScreenshot() {
        // The image goes to a newly created file path; the callback receives both the bitmap and
        // that path.
        ScreenshotUtils.captureView(fastLoginView, ScreenshotUtils.createImageFilePath(), new ScreenshotUtils.ScreenshotCallback() {
            @Override
            public void onCaptured(final Bitmap bitmap, final String path) {
                // The file path is also passed as the image title in the media store.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, path, null);
                // 发出系统广播, 把生成的图片文件加入到系统的多媒体库中
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File f = new File(path);
                Uri contentUri = Uri.fromFile(f);
                intent.setData(contentUri);
                context.sendBroadcast(intent);
                // Finishing here closes the bind screen once the image has been saved.
                EightdRoughtSdkFbBindPlatformActivity.this.finish();
            }
        });
    }
}
