// Stand-in for the Facebook SDK's com.facebook.share.widget.GameRequestDialog (facebook-share). show()
// opens FacebookShareStandInActivity for result; the CallbackManager the caller registered with turns that
// result into onSuccess (with the request id) or onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookShareStandInActivity;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;

public class GameRequestDialog {

    /** CallbackManagerImpl.RequestCodeOffset.GameRequest */
    private static final int DEFAULT_REQUEST_CODE = 64210;

    private final Activity activity;
    private int requestCode = DEFAULT_REQUEST_CODE;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Holds only the request id; the SDK's result also gives the recipients through
     * getRequestRecipients.
     */
    public static final class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback,
                                 int requestCode) {
        // Any request code is taken; the SDK throws IllegalArgumentException for a code in the
        // range it reserves for itself.
        this.requestCode = requestCode;
        callbackManager.registerCallback(requestCode, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                String requestId = data == null ? null
                        : data.getStringExtra(FacebookShareStandInActivity.EXTRA_REQUEST_ID);
                if (resultCode == Activity.RESULT_OK && requestId != null) {
                    callback.onSuccess(new Result(requestId));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Game request failed: no request in the result"));
                }
                return true;
            }
        });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(activity, FacebookShareStandInActivity.class);
        intent.putExtra(FacebookShareStandInActivity.EXTRA_KIND, FacebookShareStandInActivity.KIND_GAME_REQUEST);
        intent.putExtra(FacebookShareStandInActivity.EXTRA_TITLE, content.getTitle());
        intent.putExtra(FacebookShareStandInActivity.EXTRA_MESSAGE, content.getMessage());
        if (content.getRecipients() != null) {
            intent.putStringArrayListExtra(FacebookShareStandInActivity.EXTRA_RECIPIENTS,
                    new ArrayList<>(content.getRecipients()));
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
