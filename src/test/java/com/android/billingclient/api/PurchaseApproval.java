package com.android.billingclient.api;

/** The tests' one way to make the store stand-in's next purchase paid; no code of the app can reach it. */
public final class PurchaseApproval {

    private PurchaseApproval() {
    }

    /** The next purchase flow is paid and gives a purchase, once. */
    public static void approveNextPurchase() {
        synchronized (BillingStandIn.class) {
            BillingStandIn.approveNext = true;
        }
    }
}
