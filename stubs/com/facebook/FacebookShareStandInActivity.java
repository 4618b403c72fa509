// Stand-in for the Facebook share dialog (ShareDialog) and game request dialog (GameRequestDialog) screens.
// Not a real Facebook SDK class. It shows what is about to be posted or sent, one text line each, and a
// button (tag "facebook_share_button", "Post" or "Send"): tapping it records the post or request in
// FacebookStandIn and gives RESULT_OK with the new post id or request id. Back gives RESULT_CANCELED.
// Must be declared in the app's manifest.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * Shows a confirmation screen built from the intent extras. Any EXTRA_KIND other than KIND_SHARE
 * is treated as a game request. Tapping the button records a one-line summary in FacebookStandIn
 * and returns the new post or request id with RESULT_OK. Nothing leaves the device.
 */
public class FacebookShareStandInActivity extends Activity {

    /** Request extra: KIND_SHARE or KIND_GAME_REQUEST. */
    public static final String EXTRA_KIND = "facebook_dialog_kind";
    public static final String KIND_SHARE = "share";
    public static final String KIND_GAME_REQUEST = "game_request";
    public static final String EXTRA_URL = "facebook_share_url";
    public static final String EXTRA_TITLE = "facebook_share_title";
    public static final String EXTRA_DESCRIPTION = "facebook_share_description";
    public static final String EXTRA_IMAGE = "facebook_share_image";
    public static final String EXTRA_MESSAGE = "facebook_request_message";
    /** Request extra of a game request: the recipients. */
    public static final String EXTRA_RECIPIENTS = "facebook_request_recipients";
    /** Result extra of a share. */
    public static final String EXTRA_POST_ID = "facebook_post_id";
    /** Result extra of a game request. */
    public static final String EXTRA_REQUEST_ID = "facebook_request_id";

    private static final SecureRandom random = new SecureRandom();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent request = getIntent();
        final boolean share = KIND_SHARE.equals(request.getStringExtra(EXTRA_KIND));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        addLine(root, share ? "Share on Facebook" : "Send game request");
        if (share) {
            addLine(root, "Link: " + request.getStringExtra(EXTRA_URL));
            addOptionalLine(root, "Title: ", request.getStringExtra(EXTRA_TITLE));
            addOptionalLine(root, "Description: ", request.getStringExtra(EXTRA_DESCRIPTION));
            addOptionalLine(root, "Image: ", request.getStringExtra(EXTRA_IMAGE));
        } else {
            addOptionalLine(root, "Title: ", request.getStringExtra(EXTRA_TITLE));
            addOptionalLine(root, "Message: ", request.getStringExtra(EXTRA_MESSAGE));
            ArrayList<String> recipients = request.getStringArrayListExtra(EXTRA_RECIPIENTS);
            addLine(root, "To: " + (recipients == null || recipients.isEmpty() ? "(nobody)" : TextUtils.join(", ", recipients)));
        }

        Button confirm = new Button(this);
        confirm.setTag("facebook_share_button");
        confirm.setText(share ? "Post" : "Send");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (share) {
                    post(request);
                } else {
                    send(request);
                }
            }
        });
        root.addView(confirm);

        setContentView(root);
    }

    private void post(Intent request) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // The post id is the current token's user id, or 15 random digits when no token is set,
        // then "_" and 16 digits. For example, user "42" gives "42_" followed by 16 digits.
        String postId = (token == null ? digits(15) : token.getUserId()) + "_" + digits(16);
        StringBuilder record = new StringBuilder("url=").append(request.getStringExtra(EXTRA_URL));
        appendPart(record, "title", request.getStringExtra(EXTRA_TITLE));
        appendPart(record, "description", request.getStringExtra(EXTRA_DESCRIPTION));
        appendPart(record, "image", request.getStringExtra(EXTRA_IMAGE));
        FacebookStandIn.recordShare(record.toString());
        Intent data = new Intent();
        data.putExtra(EXTRA_POST_ID, postId);
        setResult(RESULT_OK, data);
        finish();
    }

    private void send(Intent request) {
        String requestId = digits(16);
        ArrayList<String> recipients = request.getStringArrayListExtra(EXTRA_RECIPIENTS);
        if (recipients == null) {
            recipients = new ArrayList<>();
        }
        StringBuilder record = new StringBuilder(requestId).append(" to=").append(recipients);
        appendPart(record, "title", request.getStringExtra(EXTRA_TITLE));
        appendPart(record, "message", request.getStringExtra(EXTRA_MESSAGE));
        FacebookStandIn.recordGameRequest(record.toString());
        Intent data = new Intent();
        data.putExtra(EXTRA_REQUEST_ID, requestId);
        setResult(RESULT_OK, data);
        finish();
    }

    private void addLine(LinearLayout root, String text) {
        TextView line = new TextView(this);
        line.setText(text);
        root.addView(line);
    }

    private void addOptionalLine(LinearLayout root, String label, String value) {
        if (value != null && !value.isEmpty()) {
            addLine(root, label + value);
        }
    }

    private static void appendPart(StringBuilder record, String name, String value) {
        if (value != null && !value.isEmpty()) {
            record.append(' ').append(name).append('=').append(value);
        }
    }

    /**
     * Builds count digits whose first digit is 1 to 9, so no id starts with zero. A count of 16
     * gives exactly 16 characters.
     */
    private static String digits(int count) {
        StringBuilder digits = new StringBuilder();
        digits.append(1 + random.nextInt(9));
        while (digits.length() < count) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }
}
