/*
 * Holds the state the activity's screens share and the one-shot events the activity consumes.
 * Billing answers enter through onPurchasesUpdated and onSkuDetailsResponse, which fill the
 * subscription flag, the found SKU and token, and a map of SKU details; screens and the activity
 * read these through the LiveData getters. SingleLiveEvent fields carry purchase logging, billing
 * refreshes, shared images, analytics, report answers and ad triggers. The setters shown use
 * setValue, so they must be called on the main thread. Three counters decide when an interstitial
 * is due.
 */
package tech.melrolin.app;

import android.app.Application;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tech.melrolin.app.api.ApiData;
import tech.melrolin.app.api.ReflectApi;
import tech.melrolin.app.billing.BillingManager;
import tech.melrolin.app.util.SingleLiveEvent;

/**
 * The activity-wide state every screen shares: the pro subscription as the store reports it, the
 * SKU details, the remote config, the image shared into the app, the keyboard, and the events that
 * MainActivity turns into analytics, billing queries, toasts and interstitials.
 */
public class CommonStateViewModel extends AndroidViewModel
        implements BillingManager.BillingUpdatesListener, SkuDetailsResponseListener {

    /**
     * onPurchasesUpdated takes the first reported purchase whose SKU is in this list, and ignores
     * purchases of any other SKU.
     */
    public static final List<String> SUBSCRIPTION_SKU_LIST = Arrays.asList(
            "tech.melrolin.app.pro_weekly2019",
            "tech.melrolin.app.pro_monthly2019",
            "tech.melrolin.app.pro_yearly2019");

    /** Every this many swaps, and every this many shares, leads to an interstitial. */
    private static final int SWAPS_PER_AD = 3;
    private static final int SHARES_PER_AD = 3;
    /** Closing the best-swaps viewer this many times leads to an interstitial. */
    private static final int TOP_SWAPS_VIEWS_PER_AD = 3;

    /** Null until the store has answered. */
    private final MutableLiveData<Boolean> proSubscriptionIsActive = new MutableLiveData<>();
    /**
     * Keyed by SKU and filled by onSkuDetailsResponse. A later answer for the same SKU replaces
     * the earlier entry, and entries are never removed.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    /**
     * Together with purchaseToken, this is set from the subscription found by the last
     * onPurchasesUpdated. Both are null when that call found none.
     */
    private String purchaseSku;
    private String purchaseToken;
    /**
     * Set by onPurchaseFlowInitiated and cleared only when a subscription is reported. Purchases
     * of other SKUs leave it set.
     */
    private boolean purchaseFlowInitiated;
    private final SingleLiveEvent<Purchase> logPurchaseEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<Void> updateBillingStateEvent = new SingleLiveEvent<>();

    /** Not single-shot: screens that observe it later still get the texts. */
    private final MutableLiveData<Void> remoteConfigUpdatedEvent = new MutableLiveData<>();
    private final SingleLiveEvent<Uri> sendIntentImageUri = new SingleLiveEvent<>();
    /**
     * Starts false, so observers see a closed keyboard before any visibility event arrives.
     */
    private final MutableLiveData<Boolean> keyboardShowingState = new MutableLiveData<>(false);
    private final SingleLiveEvent<Boolean> twitterUploadState = new SingleLiveEvent<>();
    private final SingleLiveEvent<String[]> logPlainEvent = new SingleLiveEvent<>();
    private final SingleLiveEvent<String[]> logResponseMetricsEvent = new SingleLiveEvent<>();
    /**
     * Public so that screens can observe report answers directly; submitReport feeds it through
     * ApiData.
     */
    public final SingleLiveEvent<ApiData<Object>> submitReportResponse = new SingleLiveEvent<>();

    private final SingleLiveEvent<Void> showAdEvent = new SingleLiveEvent<>();
    private int swapCount;
    private int shareCount;
    /**
     * Starts at the full count and counts down, unlike the swap and share counters, which count up
     * from 0.
     */
    private int topSwapsViewCount = TOP_SWAPS_VIEWS_PER_AD;

    /**
     * Read once from resources at construction. Entries must be lowercase to match, because
     * isTextBlacklisted lowers the text but not this list.
     */
    private final List<String> blacklistedWords;

    public CommonStateViewModel(@NonNull Application application) {
        super(application);
        blacklistedWords = Arrays.asList(
                application.getResources().getStringArray(R.array.search_blacklist));
    }

    // Billing

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // Example: for the purchases [other SKU, weekly], the loop picks weekly and stops. An
        // empty list leaves this null, which clears both the SKU and the token below.
        Purchase subscription = null;
        for (Purchase purchase : purchases) {
            if (SUBSCRIPTION_SKU_LIST.contains(purchase.getSku())) {
                subscription = purchase;
                break;
            }
        }
        purchaseSku = subscription != null ? subscription.getSku() : null;
        purchaseToken = subscription != null ? subscription.getPurchaseToken() : null;
        // Logs only a subscription reported after onPurchaseFlowInitiated. Owned subscriptions
        // reported by a plain query while the flag is false go unlogged.
        if (subscription != null && purchaseFlowInitiated) {
            purchaseFlowInitiated = false;
            logPurchaseEvent.setValue(subscription);
        }
        // The flag is set only when it changes, so each repeated query with the same result does
        // not wake observers again. The first answer always sets it, because the value starts null
        // and never equals a Boolean.
        Boolean isActive = subscription != null;
        if (!isActive.equals(proSubscriptionIsActive.getValue())) {
            proSubscriptionIsActive.setValue(isActive);
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // A non-OK or null answer leaves the map as it was; getSkuDetailsById then returns null
        // for any SKU never loaded.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
            for (SkuDetails details : skuDetailsList) {
                skuDetails.put(details.getSku(), details);
            }
        }
    }

    public SkuDetails getSkuDetailsById(String sku) {
        return skuDetails.get(sku);
    }

    public LiveData<Boolean> getProSubscriptionIsActive() {
        return proSubscriptionIsActive;
    }

    public String getPurchaseSku() {
        return purchaseSku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** The next purchase the store reports is this flow's, and gets logged. */
    public void onPurchaseFlowInitiated() {
        purchaseFlowInitiated = true;
    }

    public LiveData<Purchase> getLogPurchaseEvent() {
        return logPurchaseEvent;
    }

    public void onUpdateBillingStateEvent() {
        updateBillingStateEvent.call();
    }

    public LiveData<Void> getUpdateBillingStateEvent() {
        return updateBillingStateEvent;
    }

    // Remote config, shared image, keyboard, Twitter

    public void onRemoteConfigUpdated() {
        // The value is always null; only the change matters to observers.
        remoteConfigUpdatedEvent.setValue(null);
    }

    public LiveData<Void> getRemoteConfigUpdatedEvent() {
        return remoteConfigUpdatedEvent;
    }

    public void setSendIntentImageUri(Uri uri) {
        sendIntentImageUri.setValue(uri);
    }

    public LiveData<Uri> getSendIntentImageUri() {
        return sendIntentImageUri;
    }

    public void onKeyboardVisibilityEvent(boolean isOpen) {
        keyboardShowingState.setValue(isOpen);
    }

    public LiveData<Boolean> getKeyboardShowingState() {
        return keyboardShowingState;
    }

    public void setTwitterUploadState(boolean success) {
        twitterUploadState.setValue(success);
    }

    public LiveData<Boolean> getTwitterUploadState() {
        return twitterUploadState;
    }

    // Analytics

    /**
     * An event name and an optional method.
     */
    public void onLogPlainEvent(String... params) {
        logPlainEvent.setValue(params);
    }

    public LiveData<String[]> getLogPlainEvent() {
        return logPlainEvent;
    }

    /**
     * A step's name and its duration in milliseconds.
     */
    public void onLogResponseMetricsEvent(String[] params) {
        logResponseMetricsEvent.setValue(params);
    }

    public LiveData<String[]> getLogResponseMetricsEvent() {
        return logResponseMetricsEvent;
    }

    // Reports and search

    public void submitReport(String reportKind, String reasonCode, String imageId, String reason,
                             String searchQuery) {
        // LinkedHashMap keeps insertion order, so the JSON keys always come out as reason_code,
        // image_id, reason, search_query.
        Map<String, String> report = new LinkedHashMap<>();
        report.put("reason_code", reasonCode);
        report.put("image_id", imageId);
        report.put("reason", reason);
        report.put("search_query", searchQuery);
        // The report goes as a JSON string beside the report kind, and the request's states are
        // posted to submitReportResponse.
        ApiData.startRequest(ReflectApi.submitReport(reportKind, new Gson().toJson(report)),
                Object.class, submitReportResponse);
    }

    /**
     * True when the text holds a word of the search blacklist, whatever its case.
     */
    public boolean isTextBlacklisted(String text) {
        // Splits on runs of non-word characters. Example: "Hello, World!" gives hello and world,
        // and each is looked up in the list. In Java's default regex, \W is ASCII-only, so a word
        // with accented letters splits into pieces. A null text throws.
        for (String word : text.toLowerCase(Locale.ROOT).split("\\W+")) {
            if (blacklistedWords.contains(word)) {
                return true;
            }
        }
        return false;
    }

    // Interstitials

    public void incrementSwapCount() {
        // Pre-increment means counts 1 and 2 pass and count 3 fires the event; so do counts 6, 9,
        // and so on.
        if (++swapCount % SWAPS_PER_AD == 0) {
            showAdEvent.call();
        }
    }

    public void incrementShareCount() {
        if (++shareCount % SHARES_PER_AD == 0) {
            showAdEvent.call();
        }
    }

    public void decrementTopSwapsViewCount() {
        // Counts down from 3: the third close fires the event and resets the counter to 3, so
        // every third close after that fires as well.
        if (--topSwapsViewCount == 0) {
            topSwapsViewCount = TOP_SWAPS_VIEWS_PER_AD;
            showAdEvent.call();
        }
    }

    /**
     * MainActivity keeps the loaded interstitial and shows it at the next show-ad event; an ad
     * that was due while none was loaded is not shown late.
     */
    public void onAdLoaded() {
    }

    public LiveData<Void> getShowAdEvent() {
        return showAdEvent;
    }
}
