/*
 * Abstract base for the SDK screens that sets up the window, language and lifecycle bookkeeping,
 * then hands page setup to subclasses. onCreate turns off the title and makes the window
 * fullscreen, registers the activity with ActivityManagerUtil, and registers a receiver for the
 * "com.example.action" broadcast. It then applies the saved language and runs initPage, which
 * calls the five abstract hooks in a fixed order. A broadcast whose msg is
 * "EVENT_REFRESH_LANGUAGE" reapplies the language and recreates the activity. onDestroy undoes
 * both registrations.
 */
package com.common.lib.eightdroughtsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.common.lib.LanguagePrefs;
import com.common.lib.eightdroughtutils.ActivityManagerUtil;
import com.common.lib.eightdroughtutils.DensityUtil;
import com.common.lib.eightdroughtutils.LocaleUtil;
import com.common.lib.eightdroughtutils.ResourceIds;

import java.util.Locale;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Set to this in onCreate, so findViewByResName and setLayoutByName can only be used from
     * onCreate onward.
     */
    protected Activity activity;


    /**
     * A broadcast without a "msg" extra makes getStringExtra return null, and is then ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("msg");
            if ("EVENT_REFRESH_LANGUAGE".equals(msg)) {
                // The locale is changed first so that recreate() inflates the new instance with
                // the updated resources.
                changeAppLanguage();
                recreate();
            }
        }
    };

    /**
     * The order matters: data is loaded before the layout is set, views are found only after
     * setContentLayout has inflated the layout, and listeners are bound only after the views
     * exist.
     */
    private void initPage() {
        initData();
        setContentLayout();
        initViews();
        bindListeners();
        initExtras();
    }

    //根据资源名字的字符串来找这个view
    public <T extends View> T findViewByResName(String resName) {
        // The generic return is cast at the call site, so asking for the wrong view type fails
        // there with a ClassCastException.
        return super.findViewById(ResourceIds.getViewId(activity, resName));
    }

    public void changeAppLanguage() {
        String language = LanguagePrefs.getLanguage(this);
        Log.e("BaseActivity", "changeAppLanguage: sta  ---  >  " + language );

        // A null or empty saved language leaves the configuration unchanged.
        if(language!=null && !"".equals(language)) {
            // 本地语言设置
            Locale myLocale=null;
            // Any other non-empty value matches no branch, so myLocale stays null and that null is
            // written into conf.locale.
            if(language.equals("zh_CN")){
                // Locale.SIMPLIFIED_CHINESE.getCountry() is "CN" and TRADITIONAL_CHINESE gives
                // "TW", which yields zh_CN and zh_TW; Locale.ENGLISH has an empty country, so
                // English becomes a bare "en".
                myLocale = new Locale("zh", Locale.SIMPLIFIED_CHINESE.getCountry());//中文
            }else if(language.equals("zh_TW")){
                Log.e("BaseActivity", "changeAppLanguage: 繁体中文" );
                myLocale = new Locale("zh", Locale.TRADITIONAL_CHINESE.getCountry());//繁体中文
            }else if(language.equals("en") || language.equals("en_US")){
                myLocale = new Locale("en", Locale.ENGLISH.getCountry());//英语
            }

            Resources res = this.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Log.e("BaseActivity", "changeAppLanguage: dm   --- > " + dm );
            Configuration conf = res.getConfiguration();
            Log.e("BaseActivity", "changeAppLanguage: conf   --- >" + conf );

            conf.locale = myLocale;
            // Changes this activity's Resources in place; only strings and layouts loaded after
            // this call use the new locale.
            res.updateConfiguration(conf, dm);
        }
    }

    //动态设置Logo 或者 Title（BaseActivity中通用的）
    public void setTitleOrLogo(Boolean isLogo, String title) {
        // The title view may be missing from a subclass layout, which is why both branches check
        // for null.
        TextView textView = (TextView) findViewById(ResourceIds.getViewId(this, "tvTitle"));

        if (isLogo) {
            Drawable drawable = DensityUtil.getDrawable(this, ResourceIds.getDrawableId(this, "login_logo"));
            // setCompoundDrawables draws nothing unless bounds are set, so the logo gets a fixed
            // 55×25 dp size, converted to pixels for the screen density.
            drawable.setBounds(0, 0, DensityUtil.dp2px(this, 55.0F), DensityUtil.dp2px(this, 25.0F));
            if (textView != null) {
                textView.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            if (textView != null) {
                textView.setText(title);
            }
        }

    }


    protected abstract void initViews();
    protected abstract void bindListeners();
    protected abstract void initData();
    protected abstract void setContentLayout();
    protected abstract void initExtras();


    public void setLayoutByName(String resName) {
        super.setContentView(ResourceIds.getLayoutId(activity, resName));
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before content is set, so it comes before super.onCreate and initPage.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        activity = this;
        LocaleUtil.apply(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActivityManagerUtil.getInstance().addActivity(this);
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.action");
        // The export flag exists from API 33; RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering this broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        //语言自定义的
        changeAppLanguage();
        initPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the single registration in onCreate; each instance registers the receiver
        // exactly once.
        unregisterReceiver(receiver);
        ActivityManagerUtil.getInstance().removeActivity(this);
    }
}
