/*
 * Robolectric tests of the paid result tools, and of the same tools for a user who has not paid. A
 * purchase is registered with BillingClient before the swap, so the result screen starts as pro.
 * The level slider and the meme caption editor are then driven, and their output is checked as
 * file names in the app's history folder. The same swap without a purchase must send both tools to
 * the subscription fragment. Repeated swaps must load an interstitial once at the fifth swap and
 * raise the rate dialog at the tenth.
 */
package tech.melrolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;

import tech.melrolin.app.screen.meme.MemeCreatorFragment;
import tech.melrolin.app.screen.settings.NewSubscriptionOptionsFragment;
import tech.melrolin.app.screen.swapped.RateAppDialogFragment;
import tech.melrolin.app.screen.swapped.SwapLevelFragment;
import tech.melrolin.app.screen.swapped.SwappedFragment;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProFeaturesTest extends AppTest {

    /**
     * Lists the file names in the history folder under the app's files directory. File.list
     * returns null when the folder is missing, so callers rely on a swap having already created
     * it.
     */
    private static String[] history(MainActivity activity) {
        return new File(activity.getFilesDir(), "history").list();
    }

    /**
     * Adds the yearly purchase before swapToResult starts the activity, so the subscription state
     * can be active when the result screen is built. The two assertions stop the test early,
     * before any pro tool is touched, if the purchase was not picked up.
     */
    private static MainActivity proResult(AppTest test) throws Exception {
        BillingClient.addPurchase("tech.melrolin.app.pro_yearly2019", "token-1");
        MainActivity activity = SwapResultTest.swapToResult(test);
        CommonStateViewModel state = ViewModelProviders.of(activity).get(CommonStateViewModel.class);
        assertTrue(state.getProSubscriptionIsActive().getValue());
        assertEquals(View.GONE, current(activity).requireView().findViewById(R.id.buttonRemoveWatermark).getVisibility());
        return activity;
    }

    @Test
    public void levelsAreFetchedAndDoneKeepsTheCompositeAsTheResult() throws Exception {
        MainActivity activity = proResult(this);
        current(activity).requireView().findViewById(R.id.buttonLevel).performClick();
        idle();
        SwapLevelFragment level = (SwapLevelFragment) current(activity);
        // Waits for the slider group to become visible, which marks the fetched levels as ready.
        // Reading the slider earlier would only check its initial state.
        waitFor(() -> level.requireView().findViewById(R.id.groupSlider).getVisibility() == View.VISIBLE);
        DiscreteSeekBar slider = level.requireView().findViewById(R.id.sliderLevel);
        // The starting level is expected to be 3, so moving to 4 picks a level other than the
        // default.
        assertEquals(3, slider.getProgress());
        slider.setProgress(4);
        idle();

        level.requireView().findViewById(R.id.buttonDone).performClick();
        idle();
        assertTrue(current(activity) instanceof SwappedFragment);
        // Two history files are expected: the first swap's result and the level composite, whose
        // name holds "level_".
        assertEquals(2, history(activity).length);
        assertTrue(String.join(",", history(activity)).contains("level_"));
    }

    @Test
    public void memeCaptionsAreDraggedAndDoneKeepsTheMemeAsTheResult() throws Exception {
        MainActivity activity = proResult(this);
        current(activity).requireView().findViewById(R.id.buttonMeme).performClick();
        idle();
        MemeCreatorFragment meme = (MemeCreatorFragment) current(activity);
        ViewGroup root = (ViewGroup) meme.requireView();
        // A one-element array lets the waitFor lambda hand back the caption it found, because a
        // lambda can only capture effectively final locals.
        EditText[] top = new EditText[1];
        // Scans the fragment's direct children for the first EditText and takes it as the top
        // caption. The loop is retried until one is present.
        waitFor(() -> {
            for (int i = 0; i < root.getChildCount(); i++) {
                if (root.getChildAt(i) instanceof EditText) {
                    top[0] = (EditText) root.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        top[0].setText("hello");

        // Drag trace: down at (10,10), then move and up at (10,90), an 80-pixel downward drag. The
        // caption's Y must differ from its start by more than the 0.5 tolerance.
        float before = top[0].getY();
        long down = SystemClock.uptimeMillis();
        top[0].dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Runs the main looper 400 ms forward while the finger is down, so delayed work posted on
        // the press runs before the move arrives at 450 ms.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        top[0].dispatchTouchEvent(MotionEvent.obtain(down, down + 450, MotionEvent.ACTION_MOVE, 10, 90, 0));
        top[0].dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 10, 90, 0));
        idle();
        assertNotEquals(before, top[0].getY(), 0.5f);

        meme.requireView().findViewById(R.id.buttonDone).performClick();
        idle();
        assertTrue(current(activity) instanceof SwappedFragment);
        assertTrue(String.join(",", history(activity)).contains("meme_"));
        // The meme button on the result is expected to be activated once a meme has been kept.
        assertTrue(current(activity).requireView().findViewById(R.id.buttonMeme).isActivated());
    }

    @Test
    public void levelsAndMemesOpenThePaywallForAUserWhoIsNotPro() throws Exception {
        // No purchase is registered here, so both pro tools must open the subscription fragment in
        // the activity's container instead of their editors.
        MainActivity activity = SwapResultTest.swapToResult(this);
        current(activity).requireView().findViewById(R.id.buttonLevel).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof NewSubscriptionOptionsFragment);
        // Back pops the paywall so that the result's meme button can be clicked next.
        activity.onBackPressed();
        idle();
        current(activity).requireView().findViewById(R.id.buttonMeme).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof NewSubscriptionOptionsFragment);
    }

    @Test
    public void fifthSwapAsksANonProUserForAnAdAndTheTenthToRateOnce() throws Exception {
        MainActivity activity = SwapResultTest.swapToResult(this);
        int[] adLoads = new int[1];
        // Replaces the activity's private interstitial with one whose loadAd only counts calls, so
        // each load request is counted instead of being sent.
        Field ad = MainActivity.class.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        ad.set(activity, new InterstitialAd(activity) {
            @Override
            public void loadAd(AdRequest request) {
                adLoads[0]++;
            }
        });
        // swapToResult already did swap 1, and each pass goes back to face selection and swaps
        // again, numbering swaps 2 to 10. Only swap 5 may add an ad load, and only swap 10 may
        // show the rate dialog.
        for (int swap = 2; swap <= 10; swap++) {
            activity.onBackPressed();
            idle();
            int loadsBefore = adLoads[0];
            current(activity).requireView().findViewById(R.id.buttonDoSwap).performClick();
            waitFor(() -> current(activity) instanceof SwappedFragment);
            assertEquals(swap == 5 ? loadsBefore + 1 : loadsBefore, adLoads[0]);
            assertEquals(swap == 10, shown(activity, RateAppDialogFragment.class) != null);
        }
        // OK on the rate dialog must store userPressedRate and start an activity whose data
        // contains the package name.
        shown(activity, RateAppDialogFragment.class).requireDialog().findViewById(R.id.buttonOk).performClick();
        idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("userPressedRate", false));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("tech.melrolin.app"));
    }
}
