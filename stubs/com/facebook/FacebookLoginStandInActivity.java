// Stand-in for the Facebook login screen that LoginManager opens (the Facebook app or its web dialog).
// Not a real Facebook SDK class. The player types an account (e-mail or phone) into the field (tag
// "facebook_account") and taps "Log in" (tag "facebook_button"): the result is RESULT_OK with the account
// in the extras. Back gives RESULT_CANCELED with no data. Must be declared in the app's manifest.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class FacebookLoginStandInActivity extends Activity {

    /** Result extra: the account that logged in. Also the field's tag. */
    public static final String EXTRA_ACCOUNT = "facebook_account";
    /** Request extra: the permissions asked for. */
    public static final String EXTRA_PERMISSIONS = "facebook_permissions";
    /** Request extra: the default audience set on LoginManager, if any. */
    public static final String EXTRA_AUDIENCE = "facebook_audience";

    private EditText accountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText("Log in with Facebook");
        root.addView(title);

        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (permissions != null && !permissions.isEmpty()) {
            TextView asked = new TextView(this);
            asked.setText("Requested: " + TextUtils.join(", ", permissions));
            root.addView(asked);
        }

        String audience = getIntent().getStringExtra(EXTRA_AUDIENCE);
        if (audience != null) {
            TextView shownTo = new TextView(this);
            shownTo.setText("Audience: " + audience);
            root.addView(shownTo);
        }

        accountView = new EditText(this);
        accountView.setTag(EXTRA_ACCOUNT);
        accountView.setHint("Email or phone");
        root.addView(accountView);

        Button logIn = new Button(this);
        logIn.setTag("facebook_button");
        logIn.setText("Log in");
        logIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
        root.addView(logIn);

        setContentView(root);
    }

    private void logIn() {
        String account = accountView.getText().toString().trim();
        if (account.isEmpty()) {
            accountView.setError("Enter your email or phone");
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_ACCOUNT, account);
        setResult(RESULT_OK, data);
        finish();
    }
}
