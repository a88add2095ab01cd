/*
 * Every store call goes through whenConnected. That method runs the call at once when the billing
 * client is ready; otherwise it queues the call and starts a single connection attempt. When setup
 * finishes, queued calls run in order on success and are dropped on failure. Owned subscriptions
 * from queryPurchases and new purchases from the store both reach the listener through its one
 * onPurchasesUpdated method, so the listener cannot tell them apart by the call alone. The
 * activity is kept for launching the purchase flow.
 */
package tech.melrolin.app.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store: connects the billing client when a request needs it, queries the owned
 * subscriptions and the SKU details, starts the purchase flow, and reports purchases to its
 * listener.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingUpdatesListener {
        /**
         * The subscriptions the user owns, or the new purchase after a purchase flow.
         */
        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity activity;
    private final BillingUpdatesListener listener;
    /**
     * Built once, with this class as the purchase listener and pending purchases enabled before
     * build, as the billing library requires.
     */
    private final BillingClient billingClient;
    /** Requests waiting for the connection. */
    private final List<Runnable> pendingRequests = new ArrayList<>();
    /**
     * True from startConnection until the first callback, so later requests join the queue instead
     * of starting a second connection.
     */
    private boolean connecting;

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    public void queryPurchases() {
        whenConnected(() -> {
            // A non-OK code is dropped without notifying the listener, so the subscription state
            // held by the listener stays as it was.
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                listener.onPurchasesUpdated(result.getPurchasesList());
            }
        });
    }

    public void querySkuDetailsAsync(String skuType, List<String> skuList,
                                     SkuDetailsResponseListener responseListener) {
        // The answer goes to the given listener, not to this class.
        whenConnected(() -> billingClient.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build(),
                responseListener));
    }

    /**
     * Without SKU details (not loaded yet, or no SKU chosen) there is nothing to buy.
     */
    public void initiatePurchaseFlow(SkuDetails skuDetails) {
        if (skuDetails == null) {
            Log.w("BillingManager", "No SKU details, no purchase flow");
            return;
        }
        // The flow's result comes back through onPurchasesUpdated below.
        whenConnected(() -> billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed flow, and an OK answer with a null list, only log; the listener is
        // not called.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            listener.onPurchasesUpdated(purchases);
        } else {
            Log.d("BillingManager", "Purchase flow ended: " + billingResult.getResponseCode());
        }
    }

    private void whenConnected(Runnable request) {
        if (billingClient.isReady()) {
            request.run();
            return;
        }
        pendingRequests.add(request);
        // A connection is already underway, so this request waits for its result.
        if (connecting) {
            return;
        }
        connecting = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                connecting = false;
                // Copies and clears the queue before running it, so a request that calls
                // whenConnected again adds to a fresh queue rather than to the list being
                // iterated.
                List<Runnable> requests = new ArrayList<>(pendingRequests);
                pendingRequests.clear();
                // On failure the copied requests are dropped; callers must ask again to retry.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Runnable pending : requests) {
                        pending.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clears the flag so the next request starts a new connection. Requests still
                // queued stay queued and run after the next successful setup.
                connecting = false;
            }
        });
    }
}
