/*
 * Abstract splash-screen Activity base: subclasses implement one hook for setup work before the
 * splash ends and one for what follows once loading is done.
 */
package com.common.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class AbsSplashActivity extends Activity {

    /**
     * 这时候就可以做一些初始化的事情，比如读取配置文件等
     */
    public abstract void onSplashBefore(Context context, Bundle savedInstanceState);

    /**
     * 到这里一般是加载完毕，是进入主页面还是去登录页面根据自己的逻辑来处理
     */
    public abstract void onSplashFinish();
}
