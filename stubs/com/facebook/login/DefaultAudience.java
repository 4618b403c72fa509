// Stand-in for the Facebook SDK's com.facebook.login.DefaultAudience (facebook-login): who sees what the
// app posts for the user. Only the value the code uses.
package com.facebook.login;

public enum DefaultAudience {
    FRIENDS
}
