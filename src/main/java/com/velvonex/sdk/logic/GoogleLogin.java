package com.velvonex.sdk.logic;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.velvonex.sdk.database.entity.Account;
import com.velvonex.sdk.google.R;
import com.velvonex.sdk.http.Model;
import com.velvonex.sdk.iapi.account.ILogin;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.ui.BaseActivity;
import com.velvonex.sdk.utils.Log;

/**
 * Google sign-in for ILogin: login() launches the sign-in activity and onActivityResult() reports
 * the outcome through the callback stored by login().
 */
public class GoogleLogin implements ILogin {

    private static final int RC_SIGN_IN = 1;
    private GoogleSignInClient mGoogleSignInClient;
    private ApiCallBack<LoginResult> mApiCallBack;
    private BaseActivity mActivity;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the host must forward every result to this method
        // unchanged.
        if (requestCode == RC_SIGN_IN) {
            try {
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // Throws ApiException when sign-in fails or is cancelled; the catch below turns it
                // into result code 19.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                handleSignInResult(account);
            } catch (Exception e) {
                e.printStackTrace();
                mActivity.hideMyDialog();
                // mApiCallBack is set only in login(), so a result arriving before any login()
                // call fails here with a NullPointerException.
                mApiCallBack.onFinished(19, new LoginResult(new Account(), e.getMessage()));
            }
        }
    }

    @Override
    public void login(Context context, Model model, ApiCallBack<LoginResult> callback) {
        Log.d("google_login:5.0.0");
        // The cast fails with ClassCastException unless the caller passes a BaseActivity.
        mActivity = (BaseActivity) context;
        mApiCallBack = callback;
        // The client is built once and reused on later logins; it stays bound to the first
        // activity passed in.
        initGoogle();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
        // The dialog is hidden in handleSignInResult when no exception is thrown, and in the catch
        // block of onActivityResult otherwise.
        mActivity.showMyDialog(R.string.velvonex_google_connect_process);
    }

    @Override
    public void signOut(Context context) {
        // Builds a fresh client with DEFAULT_SIGN_IN options rather than reusing
        // mGoogleSignInClient, so it works even if login() never ran.
        GoogleSignIn.getClient(context,GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
    }


    private void initGoogle() {
        if (mGoogleSignInClient == null) {
            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();

            // Build a GoogleSignInClient with the options specified by gso.
            mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
        }
    }

    private void handleSignInResult(GoogleSignInAccount acct) {
        mActivity.hideMyDialog();
        if (acct == null) {
            // Code 1 reports a null account; success is reported as 18 and exceptions as 19.
            mApiCallBack.onFinished(1, new LoginResult(new Account(), "GoogleSignInAccount is null"));
        } else {
            // Signed in successfully, pass the account data to the callback.
            Log.d("acct.getDisplayName() = " + acct.getDisplayName());
            Log.d("acct.getEmail() = " + acct.getEmail());
            Log.d("acct.getId() = " + acct.getId());
            Account account = new Account();
            account.setNickName(acct.getDisplayName());
            // The email becomes the user name, so it is null unless the email scope was granted.
            account.setUserName(acct.getEmail());
            account.setOpenId(acct.getId());
            mApiCallBack.onFinished(18, new LoginResult(account, ""));
        }

    }
}
