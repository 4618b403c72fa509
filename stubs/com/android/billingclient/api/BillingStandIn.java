// Not a real Play Billing class: the stand-in store behind the BillingClient stand-in. It holds the
// product catalogue, the purchases the user owns (until consumed) and the test hooks. Purchases are
// unpaid (the flow answers "user cancelled"); only the tests, from code under src/test, can make the next
// one paid. Nothing here or in the app sets that.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Currency;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class BillingStandIn {

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    /** Read by the purchase flow; set only by code among the tests. */
    static boolean approveNext;

    private BillingStandIn() {
    }

    /** Test/start hook: puts an in-app product in the store's catalogue (replacing one with the same sku). */
    public static synchronized void addProduct(String sku, String title, long priceMicros, String currency) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currency));
        String price = format.format(BigDecimal.valueOf(priceMicros, 6));
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", BillingClient.SkuType.INAPP);
            json.put("price", price);
            json.put("price_amount_micros", priceMicros);
            json.put("price_currency_code", currency);
            json.put("title", title);
            json.put("description", title);
            catalogue.put(sku, new SkuDetails(json.toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Test hook: empties the catalogue and the owned purchases, and drops a pending approval. */
    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        approveNext = false;
    }

    /** Test hook: the purchases owned and not yet consumed. */
    public static synchronized List<Purchase> getOwnedPurchases() {
        return new ArrayList<>(owned);
    }

    static synchronized SkuDetails findProduct(String sku) {
        return catalogue.get(sku);
    }

    static synchronized Purchase findOwned(String sku) {
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    static synchronized boolean takeApproval() {
        boolean approved = approveNext;
        approveNext = false;
        return approved;
    }

    /**
     * Makes a completed purchase of sku, which the user then owns. The account id is also the developer
     * payload (which the eightdrought server reads); the ids are in the JSON only when given.
     */
    static synchronized Purchase purchase(String packageName, String sku, String obfuscatedAccountId,
                                          String obfuscatedProfileId) {
        StringBuilder orderId = new StringBuilder("GPA.");
        for (int i = 0; i < 20; i++) {
            orderId.append(random.nextInt(10));
        }
        byte[] tokenBytes = new byte[48];
        random.nextBytes(tokenBytes);
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId.toString());
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", Base64.getUrlEncoder().withoutPadding().encodeToString(tokenBytes));
            json.put("developerPayload", obfuscatedAccountId == null ? "" : obfuscatedAccountId);
            json.put("acknowledged", false);
            if (obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", obfuscatedAccountId);
            }
            if (obfuscatedProfileId != null) {
                json.put("obfuscatedProfileId", obfuscatedProfileId);
            }
            String originalJson = json.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
            Purchase purchase = new Purchase(originalJson, Base64.getEncoder().encodeToString(digest));
            owned.add(purchase);
            return purchase;
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Removes the owned purchase with this token; false when there is none. */
    static synchronized boolean consume(String purchaseToken) {
        for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseToken().equals(purchaseToken)) {
                it.remove();
                return true;
            }
        }
        return false;
    }
}
