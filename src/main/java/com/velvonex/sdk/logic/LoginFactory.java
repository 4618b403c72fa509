/*
 * Looks up the ILogin class name for a login type through LoginClsConfiguration and builds it by
 * reflection. Each call therefore returns a new object.
 */
package com.velvonex.sdk.logic;

import com.velvonex.sdk.configuration.LoginClsConfiguration;
import com.velvonex.sdk.iapi.account.ILogin;
import com.velvonex.sdk.utils.Log;

/**
 * 按登录类型创建 ILogin : 类名来自 loginCls.properties (LoginClsConfiguration)
 */
public class LoginFactory {

    /**
     * @return 新建的 ILogin ; 配置里没有对应的类或者无法创建时返回 null
     */
    public static ILogin getLoginInstance(int type) {
        String className = LoginClsConfiguration.getInstance().getLoginPlatformClass(type);
        if (className == null) {
            Log.e("LoginFactory no login class for type " + type);
            return null;
        }
        try {
            // trim removes stray whitespace around the name from the properties file. The class
            // needs an accessible no-argument constructor. A missing class, a throwing
            // constructor, or a class that is not an ILogin all end in the catch.
            return (ILogin) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Log.e("LoginFactory can not create " + className + " : " + e);
            return null;
        }
    }
}
