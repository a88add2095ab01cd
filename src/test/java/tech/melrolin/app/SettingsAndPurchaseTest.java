/*
 * Robolectric tests of the settings tab and the purchase flow. Helpers reach settings by selecting
 * tab 4, read the top fragment in the activity container, wait until the subscription state is
 * reported, and read the activity's private interstitial by reflection. The tests check the
 * settings links and intents, each paywall variant built by PremiumScreenFactory, and whether
 * three share-count increments start an interstitial load for a free user but not for a pro one.
 */
package tech.melrolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.lang.reflect.Field;

import tech.melrolin.app.screen.intro.IntroPagerFragment;
import tech.melrolin.app.screen.settings.NewSubscriptionOptionsFragment;
import tech.melrolin.app.screen.settings.PremiumScreenFactory;
import tech.melrolin.app.screen.settings.SettingsFragment;
import tech.melrolin.app.screen.tabnavigation.TabNavigationFragment;

public class SettingsAndPurchaseTest extends AppTest {

    /**
     * Tab index 4 is asserted to open SettingsFragment, so a change in tab order fails here first.
     */
    private static View settings(MainActivity activity) {
        ((TabLayout) activity.findViewById(R.id.navigationTabs)).getTabAt(4).select();
        idle();
        assertTrue(current(activity) instanceof SettingsFragment);
        return current(activity).requireView();
    }

    /**
     * The fragment in frameContainer is either the tab host or a full-screen page pushed over it,
     * such as the intro or a paywall.
     */
    private static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    private static CommonStateViewModel state(MainActivity activity) {
        CommonStateViewModel state = ViewModelProviders.of(activity).get(CommonStateViewModel.class);
        // Waits for a non-null subscription value, so later checks read a reported state rather
        // than an unset one. Unboxing a null value in assertTrue or assertFalse would throw.
        waitFor(() -> state.getProSubscriptionIsActive().getValue() != null);
        return state;
    }

    /** Whether the activity's interstitial is loading: a show-ad event with no ad starts a load. */
    private static boolean adLoading(MainActivity activity) throws Exception {
        Field ad = MainActivity.class.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        return ((InterstitialAd) ad.get(activity)).isLoading();
    }

    /**
     * Three share-count increments are the number these tests rely on to make an interstitial due.
     */
    private static void dueAd(CommonStateViewModel state) {
        for (int share = 0; share < 3; share++) {
            state.incrementShareCount();
        }
    }

    @Test
    public void settingsShowTheVersionOpenTheLinksFeedbackIntroAndPro() {
        introCompleted();
        MainActivity activity = startMain().get();
        View settings = settings(activity);
        assertEquals("1.0.12", ((TextView) settings.findViewById(R.id.textVersion)).getText().toString());

        settings.findViewById(R.id.buttonPrivacy).performClick();
        // Each link click starts a view intent at once. getNextStartedActivity consumes that
        // intent, so each check reads only its own.
        assertEquals(activity.getString(R.string.url_privacy), shadowOf(activity).getNextStartedActivity().getDataString());
        idle();
        settings.findViewById(R.id.buttonTerms).performClick();
        assertEquals(activity.getString(R.string.url_terms), shadowOf(activity).getNextStartedActivity().getDataString());
        idle();
        settings.findViewById(R.id.buttonFeedback).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("Feedback on version 1.0.12", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        idle();
        settings.findViewById(R.id.buttonIntro).performClick();
        idle();
        assertTrue(top(activity) instanceof IntroPagerFragment);
        activity.onBackPressed();
        idle();
        // Back from the intro must return to the settings tab at position 4 rather than reset the
        // tabs.
        assertEquals(4, ((TabLayout) activity.findViewById(R.id.navigationTabs)).getSelectedTabPosition());
        settings(activity).findViewById(R.id.buttonBuyPro).performClick();
        idle();
        assertTrue(top(activity) instanceof NewSubscriptionOptionsFragment);
    }

    @Test
    public void everyPaywallShowsItsTextsAndPricesBuysUnpaidAndCloses() {
        introCompleted();
        MainActivity activity = startMain().get();
        CommonStateViewModel state = state(activity);
        // Each string is a variant key passed to PremiumScreenFactory. pro1 shows its price in the
        // first option line, and the other variants show it in the subscription text.
        String[] variants = {"pro1", "pro2_1", "pro2_2", "pro3_1", "pro3_2", "pro4_1", "pro4_2"};
        for (String variant : variants) {
            Fragment paywall = PremiumScreenFactory.newPremiumFragmentInstance(variant);
            activity.replaceFragmentToBackstack(paywall);
            idle();
            View page = paywall.requireView();
            assertEquals("Payment is charged to your store account.",
                    ((TextView) page.findViewById(R.id.textPaymentNote)).getText().toString());
            TextView price = page.findViewById(variant.equals("pro1") ? R.id.textOption1Line1 : R.id.textSubscription);
            assertTrue(variant + ": " + price.getText(), price.getText().toString().contains("$2.99"));

            // Buying with no purchase registered leaves the subscription inactive. The close icon
            // must then return to the tab host before the next variant is pushed.
            page.findViewById(R.id.buttonStartSwapping).performClick();
            idle();
            assertFalse(state.getProSubscriptionIsActive().getValue());
            page.findViewById(R.id.iconClose).performClick();
            idle();
            assertTrue(top(activity) instanceof TabNavigationFragment);
        }
    }

    @Test
    public void aUserWhoIsNotProGetsAnInterstitialLoadWhenOneIsDue() throws Exception {
        introCompleted();
        MainActivity activity = startMain().get();
        CommonStateViewModel state = state(activity);
        // Nothing loads before an ad is due, and after three shares a free user's interstitial
        // must be loading.
        assertFalse(adLoading(activity));
        dueAd(state);
        assertTrue(adLoading(activity));
    }

    @Test
    public void proShowsThanksAndNoInterstitial() throws Exception {
        // Registered before the activity starts, so the monthly purchase is present when billing
        // is first queried.
        BillingClient.addPurchase("tech.melrolin.app.pro_monthly2019", "token-1");
        introCompleted();
        MainActivity activity = startMain().get();
        CommonStateViewModel state = state(activity);
        assertTrue(state.getProSubscriptionIsActive().getValue());
        View settings = settings(activity);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.sectionThanks).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.buttonBuyPro).getVisibility());
        // Uses the same due-ad trigger as the free-user test, but a pro user must not start a
        // load.
        dueAd(state);
        assertFalse(adLoading(activity));
    }
}
