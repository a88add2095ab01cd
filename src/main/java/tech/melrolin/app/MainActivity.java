/*
 * Hosts the app's single fragment container and connects app-wide services to the shared
 * CommonStateViewModel. On first creation it shows either the intro pager or tab navigation. It
 * then sets up remote config, billing, interstitial ads and Twitter upload broadcasts, and
 * observes view-model events, turning them into toasts, ad displays, billing queries and analytics
 * logs for Facebook, AppsFlyer and Firebase. Fragments call its public methods to swap fragments,
 * start purchases, save images and sign in to Twitter. onResume handles pending share or view
 * intents and registers the Twitter receiver, and onPause unregisters it, so the two calls must
 * stay paired.
 */
package tech.melrolin.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import tech.melrolin.app.api.ApiStatus;
import tech.melrolin.app.billing.BillingManager;
import tech.melrolin.app.screen.intro.IntroPagerFragment;
import tech.melrolin.app.screen.tabnavigation.TabNavigationFragment;
import tech.melrolin.app.util.ButterKnifeFragmentCallbacks;
import tech.melrolin.app.util.InsetsHelper;

public class MainActivity extends AppCompatActivity {

    /**
     * Preference key read in onCreate: when it holds true, tab navigation opens directly; when it
     * is false or missing, the intro pager opens.
     */
    public static final String KEY_INTRO_COMPLETED = "introCompleted";
    /**
     * Both upload actions are added to twitterIntentFilter in onCreate, and the receiver matches
     * on them.
     */
    private static final String TWITTER_ACTION_UPLOAD_SUCCESS =
            "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    private static final String TWITTER_ACTION_UPLOAD_FAILURE =
            "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE";

    private InsetsHelper insetsHelper;
    private CommonStateViewModel viewModel;
    private InterstitialAd interstitialAd;
    private ReflectImageRepository imageRepository;
    private FirebaseAnalytics firebaseAnalytics;
    private BillingManager billingManager;
    private int billingClientResponseCode = -1;
    private boolean isServiceConnected;
    private AppEventsLogger facebookLogger;
    /**
     * Weak, so the delegate passed to signInTwitter is held only as long as its caller keeps it;
     * once it is collected, login results are silently dropped.
     */
    private WeakReference<Callback<TwitterSession>> twitterSessionCallbackDelegateRef;
    /**
     * Created lazily by signInTwitter and kept so that onActivityResult can forward the login
     * result to it.
     */
    private TwitterLoginButton twitterLoginButton;
    /**
     * Active only between onResume and onPause, so an upload that finishes while the activity is
     * paused produces no toast; any other action is ignored.
     */
    private final BroadcastReceiver twitterBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TWITTER_ACTION_UPLOAD_SUCCESS.equals(intent.getAction())) {
                viewModel.setTwitterUploadState(true);
            } else if (TWITTER_ACTION_UPLOAD_FAILURE.equals(intent.getAction())) {
                viewModel.setTwitterUploadState(false);
            }
        }
    };
    /**
     * Filled in onCreate, which runs before the first onResume registers the receiver with it.
     */
    private final IntentFilter twitterIntentFilter = new IntentFilter();

    /**
     * Fixed callback given to the login button; it forwards success to whichever delegate
     * signInTwitter stored last, if that delegate is still reachable.
     */
    private final Callback<TwitterSession> twitterSessionCallback = new Callback<TwitterSession>() {
        @Override
        public void success(Result<TwitterSession> result) {
            if (twitterSessionCallbackDelegateRef != null &&
                    twitterSessionCallbackDelegateRef.get() != null) {
                twitterSessionCallbackDelegateRef.get().success(result);
            }
        }

        @Override
        public void failure(TwitterException exception) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Tags crash reports with the default locale, for example "en_US", only when Fabric is
        // already initialized.
        if (Fabric.isInitialized()) {
            Crashlytics.setString("locale", Locale.getDefault().toString());
        }

        // Scoped to this activity, so fragments that request CommonStateViewModel from it share
        // this instance and its events.
        viewModel = ViewModelProviders.of(this).get(CommonStateViewModel.class);

        // Lets content draw behind the system bars; the InsetsHelper built from this window after
        // setContentView is handed out through getInsetsHelper.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_main);
        insetsHelper = InsetsHelper.with(getWindow());

        // Passing true makes the callbacks apply to nested child fragments as well.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new ButterKnifeFragmentCallbacks(),
                true);

        // After recreation the fragment manager restores the container's fragment by itself, so a
        // fragment is added only when the container is empty; this avoids stacking a duplicate.
        if (getSupportFragmentManager().findFragmentById(R.id.frameContainer) == null) {
            Fragment fragment;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            if (sharedPreferences.getBoolean(KEY_INTRO_COMPLETED, false)) {
                fragment = TabNavigationFragment.newInstance();
            } else {
                fragment = IntroPagerFragment.newInstance();
            }
            // commitNow runs synchronously, so the container holds its fragment before the rest of
            // onCreate runs.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameContainer, fragment)
                    .setPrimaryNavigationFragment(fragment)
                    .commitNowAllowingStateLoss();
        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Asynchronous; the view model is notified only on success, and on failure the defaults or
        // previously activated values set up in ReflectApp stay in effect.
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                viewModel.onRemoteConfigUpdated();
            }
        });

        facebookLogger = AppEventsLogger.newLogger(this);

        billingManager = new BillingManager(this, viewModel);

        // The ad is loaded here and reloaded after each close, so a later showInterstitial usually
        // finds one ready; load failures are only logged.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdLoaded() {
                viewModel.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("AdMob", "onAdFailedToLoad: " + errorCode);
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // The cast requires the application class to be ReflectApp, and the repository it returns
        // is shared across the process.
        imageRepository = ((ReflectApp) getApplication()).getImageRepository();

        // Register for Twitter broadcast events
        twitterIntentFilter.addAction(TWITTER_ACTION_UPLOAD_SUCCESS);
        twitterIntentFilter.addAction(TWITTER_ACTION_UPLOAD_FAILURE);


        // Boolean.TRUE.equals treats a null state the same as a failure.
        viewModel.getTwitterUploadState().observe(this, success ->
                Toast.makeText(MainActivity.this,
                        Boolean.TRUE.equals(success) ?
                                R.string.share_twitter_success :
                                R.string.share_twitter_failure,
                        Toast.LENGTH_SHORT)
                        .show());

        viewModel.getShowAdEvent().observe(this, payload -> showInterstitial());
        // Skips logging when the SKU's details have not been queried yet. The price is converted
        // from micros with scale 6, so 4990000 becomes 4.990000, and that same value is sent to
        // all three analytics services.
        viewModel.getLogPurchaseEvent().observe(this, purchase -> {
            SkuDetails skuDetails = viewModel.getSkuDetailsById(purchase.getSku());
            if (skuDetails == null) {
                return;
            }

            BigDecimal value = BigDecimal.valueOf(skuDetails.getPriceAmountMicros(),6);

            Bundle fbValueToSumBundle = new Bundle();
            fbValueToSumBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
            fbValueToSumBundle.putString("fb_content", skuDetails.getSku());
            facebookLogger.logPurchase(value, Currency.getInstance(skuDetails.getPriceCurrencyCode()), fbValueToSumBundle);

            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put(AFInAppEventParameterName.REVENUE, value.doubleValue());
            eventParams.put(AFInAppEventParameterName.CONTENT_TYPE, "product");
            eventParams.put(AFInAppEventParameterName.CONTENT_ID, skuDetails.getSku());
            eventParams.put(AFInAppEventParameterName.CURRENCY, skuDetails.getPriceCurrencyCode());
            // The AppsFlyer purchase event name gets a suffix for the weekly, monthly or yearly
            // subscription SKU, for example the purchase event name followed by "_month"; any
            // other SKU gets no suffix.
            String timing = skuDetails.getSku().equals("tech.melrolin.app.pro_weekly2019") ? "_week" :
                    skuDetails.getSku().equals("tech.melrolin.app.pro_monthly2019") ? "_month" :
                            skuDetails.getSku().equals("tech.melrolin.app.pro_yearly2019") ? "_year" : "";
            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), AFInAppEventType.PURCHASE + timing, eventParams);

            Bundle bundle = new Bundle();
            bundle.putDouble(FirebaseAnalytics.Param.PRICE, value.doubleValue());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "product");
            bundle.putString("content", skuDetails.getSku());
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, skuDetails.getPriceCurrencyCode());
            FirebaseAnalytics.getInstance(this).logEvent("iap_purchase", bundle);
        });

        // params[0] is the event name and params[1] an optional method; when the method is null
        // the event is logged with no parameter bundle.
        viewModel.getLogPlainEvent().observe(this, params -> {
            Bundle bundle = (params[1] != null) ? new Bundle() : null;
            if (bundle != null) {
                bundle.putString(FirebaseAnalytics.Param.METHOD, params[1]);
            }
            FirebaseAnalytics.getInstance(this).logEvent(params[0], bundle);
        });

        // params[0] becomes the Firebase event name and params[1] the duration, which must be a
        // decimal integer string.
        viewModel.getLogResponseMetricsEvent().observe(this, params ->
                logResponseMetrics(params[0], params[1]));

        // Refreshes owned purchases and the subscription SKU details, which the purchase logging
        // and initiatePurchaseFlow look up.
        viewModel.getUpdateBillingStateEvent().observe(this, data -> {
            billingManager.queryPurchases();
            billingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS,
                    CommonStateViewModel.SUBSCRIPTION_SKU_LIST, viewModel);
        });

        KeyboardVisibilityEvent.setEventListener(this, isOpen ->
                viewModel.onKeyboardVisibilityEvent(isOpen));

        // A status other than these three shows no toast.
        viewModel.submitReportResponse.observe(this, responseDataApiResponse -> {
            if(responseDataApiResponse.getStatus() == ApiStatus.SUCCESS){
                Toast.makeText(MainActivity.this,
                        R.string.report_sent_success,
                        Toast.LENGTH_SHORT).show();
            } else if (responseDataApiResponse.getStatus() == ApiStatus.ERROR){
                Toast.makeText(MainActivity.this,
                        R.string.report_sent_failure,
                        Toast.LENGTH_SHORT).show();
            }else if (responseDataApiResponse.getStatus() == ApiStatus.FAILED){
                Toast.makeText(MainActivity.this,
                        R.string.message_no_network,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume runs after onNewIntent and reads getIntent, so storing the new intent here lets
        // it be handled.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A share intent supplies its image through EXTRA_STREAM and a view intent through its
        // data URI. Tab navigation replaces the container synchronously, and setIntent(null)
        // consumes the intent so later resumes do not handle it again.
        final Intent intent = getIntent();
        if(intent != null) {
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                Log.d("newIntent", "sendIntent: " + intent.getParcelableExtra(Intent.EXTRA_STREAM));
                replaceFragmentAsPrimaryNavigationNow(TabNavigationFragment.newInstance());
                viewModel.setSendIntentImageUri(intent.getParcelableExtra(Intent.EXTRA_STREAM));
                setIntent(null);
            } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                    Log.d("newIntent", "viewIntent: " + intent.getData());
                replaceFragmentAsPrimaryNavigationNow(TabNavigationFragment.newInstance());
                viewModel.setSendIntentImageUri(intent.getData());
                setIntent(null);
            }
        }

        // Requested on every resume, so purchases made outside the app are picked up when the user
        // returns.
        viewModel.onUpdateBillingStateEvent();
        // Must be balanced by the unregister in onPause; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        registerReceiver(twitterBroadcastReceiver, twitterIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(twitterBroadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-null only after signInTwitter has started a login, and the button needs the result
        // to finish that login.
        if (twitterLoginButton != null) {
            twitterLoginButton.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Asynchronous commit without a back stack entry; allowing state loss means the change may be
     * lost if the state has already been saved.
     */
    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameContainer, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Same as replaceFragment but pushes a back stack entry, so Back restores the previous
     * fragment.
     */
    public void replaceFragmentToBackstack(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameContainer, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Also makes the fragment the primary navigation fragment, which lets it handle back stack
     * pops through its child fragment manager.
     */
    public void replaceFragmentAsPrimaryNavigation(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .setPrimaryNavigationFragment(fragment)
                .replace(R.id.frameContainer, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Synchronous variant, used when the caller needs the fragment in place at once, as onResume
     * does before passing it a URI.
     */
    public void replaceFragmentAsPrimaryNavigationNow(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .setPrimaryNavigationFragment(fragment)
                .replace(R.id.frameContainer, fragment)
                .commitNowAllowingStateLoss();
    }

    public InsetsHelper getInsetsHelper() {
        return insetsHelper;
    }

    /**
     * The view model is notified before the flow starts; the SKU details come from the cached
     * query, so the id must belong to a SKU that has already been queried.
     */
    public void initiatePurchaseFlow(String oldSubscriptionSku) {
        viewModel.onPurchaseFlowInitiated();
        SkuDetails skuDetails = viewModel.getSkuDetailsById(oldSubscriptionSku);
        billingManager.initiatePurchaseFlow(skuDetails);
    }

    public void logAnalyticsEvent(String name, Bundle bundle) {
        firebaseAnalytics.logEvent(name, bundle);
    }

    /**
     * Active pro subscribers never see ads, and a null subscription value counts as not pro. Each
     * call either shows a loaded ad or starts a load if none is in progress, so an ad loaded by
     * this call appears only on a later call.
     */
    public void showInterstitial() {
        if (Boolean.TRUE.equals(viewModel.getProSubscriptionIsActive().getValue())) {
            return;
        }
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else if (!interstitialAd.isLoading()) {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Returns false without saving when storage permission is missing; true means the save was
     * queued, and the outcome arrives through getStoreImageEvent.
     */
    public boolean saveImageToGallery(Bitmap image) {
        return imageRepository.saveImageToGallery(image);
    }

    public boolean saveImageToGallery(String imagePath) {
        return imageRepository.saveImageToGallery(imagePath);
    }

    public LiveData<String> getStoreImageEvent() {
        return imageRepository.getStoreImageEvent();
    }

    public void saveImageToHistory(File image, String fileName) {
        imageRepository.saveImageToHistory(image, fileName);
    }

    public ReflectImageRepository getImageRepository() {
        return imageRepository;
    }

    /**
     * With an active session the callback gets success(null) at once, so callers must not rely on
     * the result. Otherwise it stores the delegate and clicks a hidden login button created once;
     * the result returns through onActivityResult, then the button, then twitterSessionCallback.
     */
    public void signInTwitter(Callback<TwitterSession> callback) {
        if (TwitterCore.getInstance().getSessionManager().getActiveSession() != null) {
            callback.success(null);
        } else {
            twitterSessionCallbackDelegateRef = new WeakReference<>(callback);
            if (twitterLoginButton == null) {
                twitterLoginButton = new TwitterLoginButton(MainActivity.this);
                twitterLoginButton.setCallback(twitterSessionCallback);
            }
            twitterLoginButton.performClick();
        }
    }

    /**
     * The network is "unknown" when no active network is found or the lookup throws. It is "wifi"
     * for Wi-Fi and "cellular" for any other connected type, ethernet included. A duration of
     * "350" is logged as the long 350 under the endpoint's event name.
     */
    private void logResponseMetrics(String endpoint, String duration) {

        NetworkInfo activeNetwork = null;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetwork = cm.getActiveNetworkInfo();
        } catch (Exception e) {

        }

        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        boolean isWiFi = isConnected && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        String networkType = isConnected ? (isWiFi ? "wifi" : "cellular") : "unknown";

        Bundle bundle = new Bundle();
        bundle.putLong("duration", Long.parseLong(duration));
        bundle.putString("network_type", networkType);
        FirebaseAnalytics.getInstance(this).logEvent(endpoint, bundle);
    }

}
