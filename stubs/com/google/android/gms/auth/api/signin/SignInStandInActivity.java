// Stand-in for the Google account chooser that Play services shows for GoogleSignInClient.getSignInIntent().
// Not a real Play services class. The player types an e-mail address into the field (tag "sign_in_account")
// and taps "Sign in" (tag "sign_in_button"): the result is RESULT_OK with the account in the extras.
// Back gives RESULT_CANCELED with no data. Must be declared in the app's manifest.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInStandInActivity extends Activity {

    /** Result extra: the signed-in e-mail address. Also the field's tag. */
    public static final String EXTRA_ACCOUNT = "sign_in_account";
    static final String EXTRA_REQUEST_ID_TOKEN = "sign_in_request_id_token";
    static final String EXTRA_REQUEST_EMAIL = "sign_in_request_email";

    private EditText accountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText("Sign in with Google");
        root.addView(title);

        accountView = new EditText(this);
        accountView.setTag(EXTRA_ACCOUNT);
        accountView.setHint("Email");
        accountView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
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
        GoogleSignIn.saveLastSignedInAccount(this, GoogleSignIn.fromIntent(data));
        setResult(RESULT_OK, data);
        finish();
    }
}
