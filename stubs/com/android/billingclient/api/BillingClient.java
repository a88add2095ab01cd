// Stand-in for Play Billing before 4.0 (not served here), a store: it answers unpaid. It holds
// no purchase and buys nothing; only a test's own addPurchase call puts a purchase in it. Its
// catalog lists the app's three subscriptions with their prices.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int DEVELOPER_ERROR = 5;
    }

    private static final List<SkuDetails> CATALOG = Arrays.asList(
            new SkuDetails("tech.melrolin.app.pro_weekly2019", SkuType.SUBS, 2990000, "USD"),
            new SkuDetails("tech.melrolin.app.pro_monthly2019", SkuType.SUBS, 7990000, "USD"),
            new SkuDetails("tech.melrolin.app.pro_yearly2019", SkuType.SUBS, 29990000, "USD"));
    private static final List<Purchase> PURCHASES = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the store now holds a purchase of sku. */
    public static void addPurchase(String sku, String purchaseToken) {
        PURCHASES.add(new Purchase(sku, purchaseToken));
    }

    /** For tests only: the store holds no purchase again. */
    public static void clearPurchases() {
        PURCHASES.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always reports OK on the next main-looper turn, unlike Play Billing, which can report
     * BILLING_UNAVAILABLE or later call onBillingServiceDisconnected.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Returns only purchases given to addPurchase and skips the ready check, whereas Play Billing
     * answers SERVICE_DISCONNECTED before a connection is made.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : PURCHASES) {
            for (SkuDetails details : CATALOG) {
                if (details.getSku().equals(purchase.getSku()) && details.getType().equals(skuType)) {
                    owned.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), owned);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : CATALOG) {
            if (params.getSkusList().contains(details.getSku()) && details.getType().equals(params.getSkuType())) {
                found.add(details);
            }
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /**
     * The stand-in takes no payment, so every purchase flow ends unpaid.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Play Billing instead opens the Play purchase screen and returns OK.
        BillingResult unpaid = result(BillingResponseCode.BILLING_UNAVAILABLE);
        handler.post(() -> listener.onPurchasesUpdated(unpaid, null));
        return unpaid;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Play Billing's build throws without a listener or enablePendingPurchases; this one never
         * checks.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
