package com.common.lib.eightdroughtsdk.servicesystem;

import com.common.lib.WebViewActivity;

/**
 * Customer-service work order page: the support URL of the "url" extra in a WebView (the menu
 * passes the support address with the user's token). Loading and back handling are those of
 * WebViewActivity.
 */
public class ServiceWorkorderActivity extends WebViewActivity {
}
