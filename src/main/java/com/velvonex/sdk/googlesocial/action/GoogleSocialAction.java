/*
 * Forwards achievement requests (unlock, step increment and showing the achievements screen) to
 * Google Play Games through one shared instance. Each public call stores its arguments and an
 * action type, then signs in silently, and the returned account goes to a dispatcher that runs the
 * stored action. If silent sign-in fails, the sign-in screen is launched. If the account lacks the
 * games scope, a permission prompt is started. Both report back through onActivityResult, which
 * resumes the stored action. setGameContext must be given an Activity before any achievement call,
 * because the context is cast to one.
 */
package com.velvonex.sdk.googlesocial.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.velvonex.sdk.iapi.social.IGoogleSocialAction;
import com.velvonex.sdk.utils.Log;

public class GoogleSocialAction implements IGoogleSocialAction {

    /**
     * Request code for the achievements screen; its result is only logged.
     */
    private static final int GOOGLE_RC_ACHIEVEMENT_UI_CODE = 0;

    private static GoogleSocialAction mInstance;

    private Context mContext;

    /**
     * Selects what optAction runs: 1 unlock, 2 increment, 3 show achievements; the initial 0 runs
     * nothing. Each public call overwrites it, so when a sign-in result arrives, only the latest
     * requested action is run.
     */
    private static int pendingActionType;

    //unlockAchievement的参数
    private String unlockAchievementId;

    //increment的参数
    private String incrementAchievementId;
    private int incrementSteps;

    /**
     * request codes
     */
    private static final int GOOGLE_SOCIAL_REQUEST_CODE = 2;
    /**
     * Permission prompt codes, one per action, so onActivityResult can tell which stored action to
     * retry.
     */
    private static final int GOOGLE_UNLOCK_REQUEST_CODE = 1000000;
    private static final int GOOGLE_INCREMENT_REQUEST_CODE = 1000001;
    private static final int GOOGLE_INCREMENT_IMMEDIATE_REQUEST_CODE = 1000002;
    private static final int GOOGLE_SHOW_ACHIEVEMENT_REQUEST_CODE = 1000003;
    /**
     * Code of the explicit sign-in screen; its result carries the account that resumes the pending
     * action.
     */
    private static final int GOOGLE_RC_SIGN_IN_CODE = 1000004;

    /**
     * Creates the shared instance on first request and returns that same object on every later
     * call.
     */
    public static GoogleSocialAction getInstance() {
        if (mInstance == null) {
            mInstance = new GoogleSocialAction();
            Log.d("google_social:5.0.0");
        }
        return mInstance;
    }

    @Override
    public void setGameContext(Context context) {
        mContext = context;
    }

    @Override
    public Context getGameContext() {
        return mContext;
    }

    @Override
    public int getActionRequestCode() {
        return this.GOOGLE_SOCIAL_REQUEST_CODE;
    }

    @Override
    public boolean isHandleActivityResult(int requestCode) {
        // Answers true for every request code; in onActivityResult, codes not listed reach the
        // default branch and are ignored.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A prompt result is retried through the public method, so the action is redone from
        // silent sign-in with its stored arguments rather than with the prompt's account.
        switch (requestCode) {
            case GOOGLE_RC_ACHIEVEMENT_UI_CODE:
                Log.d("onActivityResult GOOGLE_RC_ACHIEVEMENT_UI_CODE");
                break;
            case GOOGLE_UNLOCK_REQUEST_CODE:
                Log.d("onActivityResult GOOGLE_UNLOCK_REQUEST_CODE");
                // The permission prompt has returned, so the stored action is retried from the
                // start only when the user accepted the prompt.
                if (resultCode == Activity.RESULT_OK) {
                    unlockAchievement(unlockAchievementId);
                }
                break;
            case GOOGLE_INCREMENT_REQUEST_CODE:
                Log.d("onActivityResult GOOGLE_INCREMENT_REQUEST_CODE");
                if (resultCode == Activity.RESULT_OK) {
                    // Example: increment("a", 5) on an account without the scope opens a prompt
                    // under 1000001; on RESULT_OK this calls increment("a", 5) again from the
                    // stored fields.
                    increment(incrementAchievementId, incrementSteps);
                }
                break;
            case GOOGLE_INCREMENT_IMMEDIATE_REQUEST_CODE:
                Log.d("onActivityResult GOOGLE_INCREMENT_IMMEDIATE_REQUEST_CODE");
                break;
            case GOOGLE_SHOW_ACHIEVEMENT_REQUEST_CODE:
                Log.d("onActivityResult GOOGLE_SHOW_ACHIEVEMENT_REQUEST_CODE");
                if (resultCode == Activity.RESULT_OK) {
                    showAchievements();
                }
                break;
            case GOOGLE_RC_SIGN_IN_CODE:
                Log.d("onActivityResult GOOGLE_RC_SIGN_IN_CODE");
                // Reads the account from the sign-in screen's result; on success the pending
                // action runs directly, while a cancel or failure drops it silently.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result != null && result.isSuccess()) {
                    optAction(result.getSignInAccount());
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void unlockAchievement(String achievementId) {
        Log.d("google achievement unlock");
        unlockAchievementId = achievementId;
        // Type 1 makes optAction unlock the id stored just above.
        pendingActionType = 1;
        handleGoogleAchievement();
    }

    @Override
    public void increment(String achievementId, int numSteps) {
        Log.d("google achievement increment");
        incrementAchievementId = achievementId;
        incrementSteps = numSteps;
        pendingActionType = 2;
        handleGoogleAchievement();
    }

    @Override
    public void showAchievements() {
        Log.d("google achievement showAchievements");
        // Type 3 needs no stored arguments; the screen is opened once an account with the scope is
        // available.
        pendingActionType = 3;
        handleGoogleAchievement();
    }


    private void handleGoogleAchievement() {
        Log.d("lastSignedInAccount is null , silent sign in");
        // Each action signs in silently with the default options, which yields an account without
        // any UI when the user has signed in before.
        GoogleSignInClient signInClient = GoogleSignIn.getClient(mContext, GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Binding the listener to the Activity runs the callback on its main thread and removes it
        // if the Activity stops before the task finishes.
        signInClient.silentSignIn().addOnCompleteListener((Activity) mContext, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    Log.d("silent sign in success");
                    GoogleSignInAccount signedInAccount = task.getResult();
                    optAction(signedInAccount);
                } else {
                    Log.d("silent sign in fail , sign-in explicitly using via UI");
                    // Falls back to the interactive sign-in screen; its result returns under
                    // GOOGLE_RC_SIGN_IN_CODE and resumes the pending action.
                    startSignInIntent();
                }
            }
        });
    }

    private void optAction(GoogleSignInAccount signInAccount) {
        // Uses the fields stored by the latest public call, so those fields must be set before
        // pendingActionType is changed.
        switch (pendingActionType) {
            case 1:
                unlock(unlockAchievementId, signInAccount);
                break;
            case 2:
                incrementAchievements(incrementAchievementId, incrementSteps, signInAccount);
                break;
            case 3:
                showAchievements(signInAccount);
                break;
        }
    }

    private void unlock(String achievementId, GoogleSignInAccount signInAccount) {
        // Unlocking needs the games-lite scope; with it, the unlock is sent without waiting for or
        // checking its result.
        if (GoogleSignIn.hasPermissions(signInAccount, Games.SCOPE_GAMES_LITE)) {
            Log.d("lastSignedInAccount has SCOPE_GAMES_LITE　permission");
            Games.getAchievementsClient(mContext, signInAccount).unlock(achievementId);
        } else {
            Log.d("lastSignedInAccount without SCOPE_GAMES_LITE　permission");
            // Without the scope a permission prompt opens; the id stays stored so onActivityResult
            // can rerun unlockAchievement on RESULT_OK.
            GoogleSignIn.requestPermissions((Activity) mContext, GOOGLE_UNLOCK_REQUEST_CODE, signInAccount, Games.SCOPE_GAMES_LITE);//mContext就是当不知道谷歌账号是否有游戏权限时，需要弹出要求游戏权限的Activity
        }
    }

    private void incrementAchievements(String achievementId, int numSteps, GoogleSignInAccount signInAccount) {
        if (GoogleSignIn.hasPermissions(signInAccount, Games.SCOPE_GAMES_LITE)) {
            Log.d("lastSignedInAccount has SCOPE_GAMES_LITE　permission");
            // Adds numSteps to the achievement's progress; the returned result is not awaited.
            Games.getAchievementsClient(mContext, signInAccount).increment(achievementId, numSteps);
        } else {
            Log.d("lastSignedInAccount without SCOPE_GAMES_LITE　permission");
            GoogleSignIn.requestPermissions((Activity) mContext, GOOGLE_INCREMENT_REQUEST_CODE, signInAccount, Games.SCOPE_GAMES_LITE);
        }
    }

    /**
     * start sign-in intent
     * sign-in explicitly using your opt-in UI
     */
    private void startSignInIntent() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(mContext, GoogleSignInOptions.DEFAULT_SIGN_IN);
        // The screen is started from the game Activity, so its result is delivered to that
        // Activity's onActivityResult.
        Intent intent = signInClient.getSignInIntent();
        ((Activity) mContext).startActivityForResult(intent, GOOGLE_RC_SIGN_IN_CODE);
    }

    private void showAchievements(GoogleSignInAccount signInAccount) {
        if (GoogleSignIn.hasPermissions(signInAccount, Games.SCOPE_GAMES_LITE)) {
            Log.d("lastSignedInAccount has SCOPE_GAMES_LITE　permission");
            // Requests the achievements screen intent; only the success path is handled, so a
            // failed request shows and logs nothing.
            Games.getAchievementsClient(mContext, signInAccount)
                    .getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {

                            Log.d("google achievement showAchievements -- success");
                            // Launching can throw, for example when the context is not an
                            // Activity; the error is printed and logged instead of reaching the
                            // caller.
                            try {
                                ((Activity) mContext).startActivityForResult(intent, GOOGLE_RC_ACHIEVEMENT_UI_CODE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("google achievement showAchievements -- " + e.getMessage());
                            }
                        }
                    });
        } else {
            Log.d("lastSignedInAccount without SCOPE_GAMES_LITE　permission");
            // Without the scope a prompt opens; on RESULT_OK, showAchievements() starts over from
            // silent sign-in.
            GoogleSignIn.requestPermissions((Activity) mContext, GOOGLE_SHOW_ACHIEVEMENT_REQUEST_CODE, signInAccount, Games.SCOPE_GAMES_LITE);//mContext就是当不知道谷歌账号是否有游戏权限时，需要弹出要求游戏权限的Activity
        }
    }

}
