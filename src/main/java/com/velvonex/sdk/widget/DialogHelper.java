/*
 * Shows and hides two app-wide modal dialogs, a blocking progress spinner and a payment result box
 * that closes itself after a short countdown. Each dialog lives in a static field that is built
 * lazily and cleared when it is dismissed, so at most one of each exists at a time and it stays
 * tied to the Context it was first built with. The progress methods must be called in show and
 * hide pairs. The result dialog reports its end through a CountdownListener.
 */
package com.velvonex.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvonex.sdk.core.R;

import java.util.Timer;
import java.util.TimerTask;

public class DialogHelper {

    /**
     * Shared by both show overloads; kept until hideProgressDialog clears it, so a later show with
     * another Context reuses the old dialog.
     */
    private static ProgressDialog mProgressDialog = null;

    /**
     * Set to null when the countdown closes the dialog, so the next result dialog is built again
     * with the caller's Context.
     */
    private static Dialog mPayResultDialog = null;

    private DialogHelper() {
    }

    /**
     * Builds only when no dialog exists; indeterminate and not cancelable, so the user cannot
     * dismiss it and only hideProgressDialog removes it.
     */
    private static void initProgressDialog(Context context) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
    }

    public static void showProgressDialog(Context context, String msg) {
        // The cast requires an Activity; any other Context throws here, since this overload has no
        // try block.
        if (!((Activity) context).isFinishing()) {
            initProgressDialog(context);
            mProgressDialog.setMessage(msg);
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }


    /**
     * Unlike the String overload, this one is synchronized, also skips destroyed Activities and
     * catches any exception, including a failed cast or a missing string resource.
     */
    public static synchronized void showProgressDialog(Context context, int res) {
        try {
            if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                initProgressDialog(context);
                mProgressDialog.setMessage(context.getString(res));
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when the dialog was not showing or dismiss threw, so the next show always
            // builds a fresh dialog.
            mProgressDialog = null;
        }
    }

    /**
     * Inflates the result layout once; later calls reuse it and only change its texts.
     */
    private static void initPayResultDialog(Context context) {
        if (mPayResultDialog == null) {
            mPayResultDialog = new Dialog(context, R.style.velvonex_dialog_pay_quit_style);
            View view = LayoutInflater.from(context).inflate(R.layout.velvonex_dialog_pay_result, null);
            mPayResultDialog.setContentView(view);
            mPayResultDialog.getWindow().setGravity(Gravity.CENTER);
            mPayResultDialog.setCancelable(false);
        }
    }

    public static void showPayResultDialog(final Context context,
                                           int result,
                                           String msg,
                                           final CountdownListener listener) {

        try {
            // A Context that is not an Activity returns at once without calling the listener.
            final Activity activity = context instanceof Activity ? (Activity) context : null;
            if (activity == null) {
                return;
            }
            initPayResultDialog(context);
            TextView titleView = (TextView) mPayResultDialog.findViewById(R.id.velvonex_pay_result_title);
            TextView resultTextView = (TextView) mPayResultDialog.findViewById(R.id.velvonex_pay_result);
            final TextView backTimeTextView = (TextView) mPayResultDialog.findViewById(R.id.velvonex_time);
            // 200 selects the success title, 213 the pending title, and any other code the failure
            // title.
            if (result == 200) {
                titleView.setText(R.string.velvonex_pay_success);
            } else if (result == 213) {
                titleView.setText(R.string.velvonex_pay_pending);
            } else {
                titleView.setText(R.string.velvonex_pay_fail);
            }
            resultTextView.setText(msg);
            // If the Activity is finishing or the dialog is already up, no countdown starts and
            // the listener is told at once.
            if (activity.isFinishing() || mPayResultDialog.isShowing()) {
                listener.onFinished();
                return;
            }
            mPayResultDialog.show();
            final Timer timer;
            // A daemon timer, so its thread does not keep the process alive.
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                // With a zero delay and a 1000 ms period, ticks at 0, 1 and 2 s show 4, 3 and 2,
                // and the tick at 3 s sees 1 and closes the dialog.
                private int time = 4;

                @Override
                public void run() {
                    if (time == 1) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (activity != null && mPayResultDialog != null && mPayResultDialog.isShowing()) {
                                        mPayResultDialog.cancel();
                                    }
                                    // Cleared even if the dialog had already gone, so a stale
                                    // dialog is never reused.
                                    mPayResultDialog = null;
                                    listener.onFinished();
                                    timer.cancel();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    timer.cancel();
                                    listener.onFinished();
                                }
                            }
                        });

                    } else {
                        // Timer ticks run off the main thread, so the label update is posted to
                        // the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                backTimeTextView.setText(context.getString(R.string.velvonex_last_time_out, time));
                            }
                        });
                        time--;
                    }
                }
            }, 0, 1000);
        } catch (Exception e) {
            // Any failure while setting up still ends the flow through the listener, so the caller
            // is not left waiting.
            e.printStackTrace();
            listener.onFinished();
        }
    }

    /**
     * Called once on the main thread when the countdown ends, or directly when the dialog cannot
     * be shown.
     */
    public interface CountdownListener {
        void onFinished();
    }
}
