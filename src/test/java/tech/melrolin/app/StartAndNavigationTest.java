package tech.melrolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tech.melrolin.app.screen.intro.IntroPagerFragment;
import tech.melrolin.app.screen.swap.SwapFragment;
import tech.melrolin.app.screen.tabnavigation.TabNavigationFragment;

public class StartAndNavigationTest extends AppTest {

    @Test
    public void consentNeedsBothBoxesThenOpensMainOnce() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View buttonContinue = dialog.findViewById(R.id.buttonContinue);
        assertFalse(buttonContinue.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.checkPrivacy)).setChecked(true);
        assertFalse(buttonContinue.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.checkTerms)).setChecked(true);
        assertTrue(buttonContinue.isEnabled());

        buttonContinue.performClick();
        idle();
        Intent started = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        ShadowDialog.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void firstStartShowsIntroWhoseLastButtonOpensTabs() {
        MainActivity activity = startMain().get();
        IntroPagerFragment intro = (IntroPagerFragment) current(activity);
        ViewPager pager = intro.requireView().findViewById(R.id.pagerIntro);
        TextView title = pager.findViewById(R.id.textTitle);
        assertEquals("Swap faces", title.getText().toString());

        pager.setCurrentItem(1, false);
        idle();
        intro.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerIntro + ":1")
                .requireView().findViewById(R.id.buttonStartSwapping).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof TabNavigationFragment);
        assertTrue(String.valueOf(current(activity)), current(activity) instanceof SwapFragment);
    }
}
