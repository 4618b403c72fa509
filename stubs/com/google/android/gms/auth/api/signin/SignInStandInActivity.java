// Stand-in for the Google account chooser that Play services shows for GoogleSignInClient.getSignInIntent().
// Not a real Play services class. The player types an e-mail address into the field (tag "sign_in_account")
// and taps "Sign in" (tag "sign_in_button"): the result is RESULT_OK with the account in the extras.
// Back gives RESULT_CANCELED with no data. Must be declared in the app's manifest.
// GoogleSignIn.requestPermissions opens it too, with the account filled in and the scopes asked for listed:
// "Sign in" then grants them to that account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SignInStandInActivity extends Activity {

    /** Result extra: the signed-in e-mail address. Also the field's tag. */
    public static final String EXTRA_ACCOUNT = "sign_in_account";
    static final String EXTRA_REQUEST_ID_TOKEN = "sign_in_request_id_token";
    static final String EXTRA_REQUEST_EMAIL = "sign_in_request_email";
    /** Request extra: URIs of the scopes to grant. */
    static final String EXTRA_REQUEST_SCOPES = "sign_in_request_scopes";
    /** Result extra: URIs of every scope granted to the account. */
    static final String EXTRA_GRANTED_SCOPES = "sign_in_granted_scopes";

    private EditText accountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText("Sign in with Google");
        root.addView(title);

        ArrayList<String> scopes = getIntent().getStringArrayListExtra(EXTRA_REQUEST_SCOPES);
        if (scopes != null && !scopes.isEmpty()) {
            TextView asked = new TextView(this);
            asked.setText("Allow access: " + TextUtils.join(", ", scopes));
            root.addView(asked);
        }

        accountView = new EditText(this);
        accountView.setTag(EXTRA_ACCOUNT);
        accountView.setHint("Email");
        accountView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        if (account != null) {
            accountView.setText(account);
        }
        root.addView(accountView);

        Button signIn = new Button(this);
        signIn.setTag("sign_in_button");
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        root.addView(signIn);

        setContentView(root);
    }

    private void signIn() {
        String email = accountView.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            accountView.setError("Enter a valid email");
            return;
        }
        Intent request = getIntent();
        Intent data = new Intent();
        data.putExtra(EXTRA_ACCOUNT, email);
        data.putExtra(EXTRA_REQUEST_ID_TOKEN, request.getBooleanExtra(EXTRA_REQUEST_ID_TOKEN, false));
        data.putExtra(EXTRA_REQUEST_EMAIL, request.getBooleanExtra(EXTRA_REQUEST_EMAIL, false));
        ArrayList<String> scopes = request.getStringArrayListExtra(EXTRA_REQUEST_SCOPES);
        data.putStringArrayListExtra(EXTRA_GRANTED_SCOPES, new ArrayList<>(GoogleSignIn.grantScopes(this, email,
                scopes == null ? new ArrayList<String>() : scopes)));
        GoogleSignIn.saveLastSignedInAccount(this, GoogleSignIn.fromIntent(data));
        setResult(RESULT_OK, data);
        finish();
    }
}
