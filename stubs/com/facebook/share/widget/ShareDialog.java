// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog (facebook-share). show() opens
// FacebookShareStandInActivity for result; the CallbackManager the caller registered with turns that
// result into onSuccess (with the post id) or onCancel. It shows link content only.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookShareStandInActivity;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    /** CallbackManagerImpl.RequestCodeOffset.Share */
    private static final int DEFAULT_REQUEST_CODE = 64207;

    private final Activity activity;
    private int requestCode = DEFAULT_REQUEST_CODE;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        // Only link content counts here; the SDK can also show photo and video content when the
        // Facebook app is installed.
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback,
                                 int requestCode) {
        // Any request code is taken, unlike the SDK, which throws IllegalArgumentException for a
        // code in its reserved range.
        this.requestCode = requestCode;
        callbackManager.registerCallback(requestCode, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String postId = data == null ? null : data.getStringExtra(FacebookShareStandInActivity.EXTRA_POST_ID);
                if (resultCode == Activity.RESULT_OK && postId != null) {
                    callback.onSuccess(new Sharer.Result(postId));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Share failed: no post in the result"));
                }
                return true;
            }
        });
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(activity, FacebookShareStandInActivity.class);
        intent.putExtra(FacebookShareStandInActivity.EXTRA_KIND, FacebookShareStandInActivity.KIND_SHARE);
        intent.putExtra(FacebookShareStandInActivity.EXTRA_URL, text(content.getContentUrl()));
        intent.putExtra(FacebookShareStandInActivity.EXTRA_TITLE, content.getContentTitle());
        intent.putExtra(FacebookShareStandInActivity.EXTRA_DESCRIPTION, content.getContentDescription());
        intent.putExtra(FacebookShareStandInActivity.EXTRA_IMAGE, text(content.getImageUrl()));
        activity.startActivityForResult(intent, requestCode);
    }

    private static String text(Uri uri) {
        return uri == null ? null : uri.toString();
    }
}
