// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient (billing library 3.x/4.x
// calls). There is no Play Store here: products, purchases and consumption are kept by the stand-in store
// BillingStandIn. A purchase flow answers "user cancelled"; only the tests, from code under src/test, can
// make a purchase paid. Listeners are called on the main looper, as the real client does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    private static final String TAG = "BillingClient";

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled. "
                        + "Enable this by calling 'enablePendingPurchases()' on BillingClientBuilder.");
            }
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Unlike the real client, which binds to the Play Store service and can report a setup failure
     * or a later disconnection, this stub marks itself ready at once and always reports OK. Only
     * endConnection clears that state.
     */
    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSkuDetailsResponse(disconnected(), null);
                }
            });
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails details = BillingStandIn.findProduct(sku);
            if (details != null && details.getType().equals(params.getSkuType())) {
                found.add(details);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.OK, ""), found);
            }
        });
    }

    /**
     * The activity argument is ignored and no purchase screen appears, unlike the real client,
     * which shows the Play purchase screen over that activity. Here the outcome is decided at once
     * from BillingStandIn and posted to the listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        final String sku = params.skuDetails.getSku();
        if (BillingStandIn.findProduct(sku) == null) {
            return BillingResult.of(BillingResponseCode.ITEM_UNAVAILABLE, "Item " + sku + " is not in the store.");
        }
        final BillingResult result;
        final List<Purchase> purchases;
        if (BillingStandIn.findOwned(sku) != null) {
            result = BillingResult.of(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            purchases = null;
        } else if (BillingStandIn.takeApproval()) {
            Purchase purchase = BillingStandIn.purchase(context.getPackageName(), sku, params.obfuscatedAccountId,
                    params.obfuscatedProfileId);
            result = BillingResult.of(BillingResponseCode.OK, "");
            purchases = new ArrayList<>();
            purchases.add(purchase);
        } else {
            result = BillingResult.of(BillingResponseCode.USER_CANCELED, "User canceled the purchase (not paid).");
            purchases = null;
        }
        Log.i(TAG, "launchBillingFlow " + sku + " -> " + result.getResponseCode());
        post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
            }
        });
        return BillingResult.of(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : BillingStandIn.getOwnedPurchases()) {
            SkuDetails details = BillingStandIn.findProduct(purchase.getSku());
            if (details != null && details.getType().equals(skuType)) {
                owned.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(BillingResult.of(BillingResponseCode.OK, ""), owned);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult result;
        if (!ready) {
            result = disconnected();
        } else if (BillingStandIn.consume(params.getPurchaseToken())) {
            result = BillingResult.of(BillingResponseCode.OK, "");
        } else {
            result = BillingResult.of(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.getPurchaseToken());
            }
        });
    }

    private static BillingResult disconnected() {
        return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
