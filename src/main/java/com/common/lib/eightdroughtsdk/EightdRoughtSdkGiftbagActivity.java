/*
 * Shows a gift-bag popup whose image and text come from the gift info in DataStore, and closes
 * itself after after_hide seconds. The leave button has two modes. In mode 0 it opens the gift URL
 * in an external browser and suppresses the first auto-close. When the user comes back, onRestart
 * swaps in the code image, switches to mode 1 and schedules a new close. In mode 1 the button
 * copies the gift code, shows the tips text and claims the gift on the server, which closes the
 * popup when the server answers code 1.
 */
package com.common.lib.eightdroughtsdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.lib.DataStore;
import com.common.lib.LanguagePrefs;
import com.common.lib.eightdroughtentity.EightdRoughtSdkBeanGiftInfo;
import com.common.lib.eightdroughtnet.EightdRoughtCallBackUtil;
import com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil;
import com.common.lib.eightdroughtutils.ImageLoader;
import com.common.lib.eightdroughtutils.L;
import com.common.lib.eightdroughtutils.LocaleUtil;
import com.common.lib.eightdroughtutils.SharedPreferenceUtil;
import com.common.lib.eightdroughtutils.ToastUtil;
import com.common.lib.eightdroughtutils.WebUrlBuilder;
import com.common.lib.eightdroughtwidget.giftbagwidget.EightdRoughtRoundWindowManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EightdRoughtSdkGiftbagActivity extends BaseActivity {
    private ImageView bgImage;
    private ImageView closeImage;
    private Context activityContext = this;
    private String url;
    private ImageView leaveButton;
    private String codeImage;
    /**
     * 0 means the leave button opens the gift URL; 1, set in onRestart, means it copies the code
     * and claims the gift.
     */
    private int mode = 0;
    private int afterHide;
    private TextView commentRemarkText;
    private String language;
    /**
     * Read when the activity object is constructed, so the gift info and its data must already be
     * in DataStore before the activity is launched; this is the value copied to the clipboard in
     * mode 1.
     */
    private String code = DataStore.getInstance().getGiftInfo().getData().getCode();
    /**
     * Set when the gift URL is launched; the first delayed close checks it so the popup stays open
     * while the user is in the browser.
     */
    private boolean urlOpened = false;

    public EightdRoughtSdkGiftbagActivity() {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    EightdRoughtRoundWindowManager.getInstance().reset(activity);
                    activity.finish();
                }
            }
        };
    }

    /**
     * 启动 Giftbag 界面。
     *
     */
    public static void startGiftbagActivity(Activity context) {
        // Started for a result, so the calling activity's onActivityResult receives request code
        // 1009 when this popup finishes.
        context.startActivityForResult(new Intent(context, EightdRoughtSdkGiftbagActivity.class), 1009);
    }

    /**
     * Builds a VIEW intent for the URL and shows a browser chooser only when some installed
     * activity can handle it; otherwise nothing is started and no message is shown.
     */
    public void openUrl(Context context, String url) {
        Intent intent = new Intent();
        // 动作：查看
        intent.setAction(Intent.ACTION_VIEW);
        // 设置操作网址
        intent.setData(Uri.parse(url));
        // 判断是否可以打开该URL
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // 如果可以，就调用系统方法打开URL
            intent.resolveActivity(context.getPackageManager());
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        }
    }

    @Override
    protected void initViews() {
        leaveButton = (ImageView) findViewByResName("leaveforbtn");
        TextView giftText = (TextView) findViewByResName("giftbag_text");
        commentRemarkText = (TextView) findViewByResName("comment_remarktext");
        closeImage = (ImageView) findViewByResName("giftbag_closeimage");
        commentRemarkText.setText(EightdRoughtSdkBeanGiftInfo.getInstance().getComment_remark());
        //bgImage的图片
        bgImage = (ImageView) findViewByResName("giftbag_image");
        String bg_img = DataStore.getInstance().getGiftInfo().getData().getBg_img();
        codeImage = DataStore.getInstance().getGiftInfo().getData().getCode_img();
        DataStore.getInstance().getGiftInfo().getData().getTips();

        ImageLoader.loadImage(activity, bg_img, bgImage);
        // Integer.valueOf throws NumberFormatException when after_hide is null or not decimal
        // integer text, so the value must be numeric text such as "5".
        afterHide = Integer.valueOf(DataStore.getInstance().getGiftInfo().getData().getAfter_hide());
        Log.e("GiftbagActivity", "findViewById: after_hide " + afterHide);

        language = TextUtils.isEmpty(LanguagePrefs.getLanguage(DataStore.getInstance().getContext())) ? LocaleUtil.getSystemLanguage() : LanguagePrefs.getLanguage(DataStore.getInstance().getContext());
        L.e("GiftbagActivity", "findViewById: language  --- >" + language);

        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == 0) {
                    url = DataStore.getInstance().getGiftInfo().getData().getUrl();
                    if (!TextUtils.isEmpty(url)) {

                        // Set before the launch attempt, so the first auto-close is skipped
                        // whether or not a browser resolves the URL.
                        urlOpened = true;

                        openUrl(activityContext, url);
                    }

                } else {
                    // Mode 1: the code read at construction goes to the clipboard under the label
                    // "Label" before the server claim starts.
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Label", code);
                    clipboard.setPrimaryClip(clip);
                    String tips = DataStore.getInstance().getGiftInfo().getData().getTips();
                    Toast.makeText(activity, tips, Toast.LENGTH_SHORT).show();
                    // The claim runs on a new worker thread; the popup finishes from it only if
                    // the server answers with code 1.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            claimGiftOnServer();
                        }
                    }).start();
                }
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // First auto-close: with after_hide "5" this fires after 5 * 1000 = 5000 ms and finishes
        // the popup unless the gift URL was opened in the meantime.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!urlOpened) {
                    EightdRoughtRoundWindowManager.getInstance().reset(activity);
                    finish(); // after 'delay' seconds, finish activity
                }

            }
        }, afterHide * 1000);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setContentLayout() {
        setLayoutByName("activity_giftbag");
    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected void bindListeners() {

    }

    // 回到本界面时显示礼包码图片，并在 afterHide 秒后关闭
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("GiftbagActivity", "onRestart called.");
        // A non-null leaveButton means initViews has run; onRestart fires when the activity
        // returns from being stopped, for example after the browser.
        if (leaveButton != null) {
            ImageLoader.loadImage(activity, codeImage, bgImage);
            mode = 1;
            // Unlike the first timer this one does not check urlOpened, so the popup closes
            // afterHide seconds after every return, whether or not the button was pressed.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    EightdRoughtRoundWindowManager.getInstance().reset(activity);
                    finish(); // after 'delay' seconds, finish activity
                }

            }, afterHide * 1000);

        }
    }

    public void claimGiftOnServer() {
        // Sends the saved login token and the comment code from EightdRoughtSdkBeanGiftInfo, which
        // is read from a different source than the code field copied to the clipboard.
        String token = (String) SharedPreferenceUtil.getPreference(activity,"token", "");
        Map<String, String> params = WebUrlBuilder.buildCommonParams();
        params.put("token", token);
        params.put("code", EightdRoughtSdkBeanGiftInfo.getInstance().getComment_code());
        EightdRoughtUrlHttpUtil.post(Constant.DATA_SDK_GETCOMMENTGIFTACT, params, new EightdRoughtCallBackUtil.CallBackStringWarp() {
            @Override
            public void onFailureData(int errCode, String error) {
                L.e("请求结果",error);
                ToastUtil.showRequestFailed(activity);
            }

            @Override
            public void onResponseData(String response) {
                L.e("请求结果getCommentGiftAct response--  >  ",response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    // Only a response code of 1 resets the floating window and closes; another
                    // code or a JSON error leaves the popup open until a timer closes it, and a
                    // request failure also shows a toast.
                    if (code==1){
                        EightdRoughtRoundWindowManager.getInstance().reset(activityContext);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.i("GiftbagActivity", "onResume called.");
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.i("GiftbagActivity", "onPause called.");
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.i("GiftbagActivity", "onStop called.");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.i("GiftbagActivity", "onDestroy called.");
    }

    @Override
    protected void onStart() {
        super.onStart();
        L.i("GiftbagActivity", "onStart called.");
    }

    @Override
    public void onClick(View view) {

    }
}
