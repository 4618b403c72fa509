// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsConstants (facebook-core).
package com.facebook.appevents;

public class AppEventsConstants {

    public static final String EVENT_NAME_ACTIVATED_APP = "fb_mobile_activate_app";

    private AppEventsConstants() {
    }
}
