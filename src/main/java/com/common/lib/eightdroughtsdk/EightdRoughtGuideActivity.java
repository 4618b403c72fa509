/*
 * A blocking app-update screen built from the update fields of DataStore's user info. It shows the
 * update background image, and its button opens the update URL in a browser. The user can close it
 * only when the update is not forced. The back key is swallowed, so the close image is the only
 * way out, and it works only when the force flag is exactly "0".
 */
package com.common.lib.eightdroughtsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.common.lib.BaseCommonApi;
import com.common.lib.DataStore;
import com.common.lib.R;
import com.common.lib.eightdroughtutils.BrowserUtil;
import com.common.lib.eightdroughtutils.ImageLoader;
import com.common.lib.eightdroughtutils.ResourceIds;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;

public class EightdRoughtGuideActivity extends BaseActivity {

    private Context context = this;

    private ImageView closeImage;
    private Button guideButton;
    private ImageView backgroundImage;

    public EightdRoughtGuideActivity() {
        new BaseCommonApi();
    }

    /**
     * Does nothing for a null activity. CLEAR_TOP drops any screens above an existing instance of
     * this activity, and 1002 is the request code the caller's onActivityResult will receive.
     */
    public static void start(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, EightdRoughtGuideActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivityForResult(intent, 1002);
        }
    }

    @Override
    protected void initViews() {
        backgroundImage = (ImageView) findViewByResName("guide_background");
        guideButton = (Button) findViewByResName("guide_btn");
        closeImage = (ImageView) findViewByResName("guide_closeimage");
        // The image is loaded only for a non-empty URL; otherwise the layout's own background
        // stays.
        if (!TextUtils.isEmpty(DataStore.getInstance().getUserInfo().getUpdate_app_bg_img())) {
            ImageLoader.loadImage((Activity) context, DataStore.getInstance().getUserInfo().getUpdate_app_bg_img(), backgroundImage);
        }
    }

    @Override
    protected void initData() {
        String token = (String) SharedPreferenceUtil.getPreference(context, "token", "");
    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_guide");
    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected void bindListeners() {
        closeImage.setOnClickListener(this);
        guideButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.getViewId(context, "guide_closeimage")) {
            Log.e("GuideActivity", "onClick:  --- > " + DataStore.getInstance().getUserInfo().getUpdate_app_force());
            // Any value other than "0", including null, counts as forced: the toast is shown and
            // the screen stays open.
            if ("0".equals(DataStore.getInstance().getUserInfo().getUpdate_app_force())) {
                finish();
            } else {
                Toast.makeText(context, com.common.lib.R.string.Please_download_the_latest_version, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (v.getId() == ResourceIds.getViewId(context, "guide_btn")) {
            // The screen is not finished here, so it is still shown when the user comes back from
            // the browser.
            BrowserUtil.openUrl((Activity) context, DataStore.getInstance().getUserInfo().getUpdate_app_url());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back presses whose repeat count is 0, so a normal back press cannot close the
        // screen. Repeats of a held key, with a count above 0, still go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
