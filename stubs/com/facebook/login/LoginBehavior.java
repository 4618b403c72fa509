// Stand-in for the Facebook SDK's com.facebook.login.LoginBehavior (facebook-login): which login screen to
// try first. Only the value the code uses; the stand-in has one login screen for every behaviour.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
