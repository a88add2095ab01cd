/*
 * Robolectric tests of the app's entry points. They cover the consent dialog on SplashActivity,
 * the intro on a first start, and the tabbed home on later starts, where back is handled inside
 * the tab. A shared image must open face selection on that image directly.
 */
package tech.melrolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import tech.melrolin.app.screen.faceselection.FaceSelectionFragment;
import tech.melrolin.app.screen.intro.IntroPagerFragment;
import tech.melrolin.app.screen.settings.SettingsFragment;
import tech.melrolin.app.screen.swap.SwapFragment;
import tech.melrolin.app.screen.tabnavigation.TabNavigationFragment;

public class StartAndNavigationTest extends AppTest {

    @Test
    public void consentNeedsBothBoxesThenOpensMainOnce() {
        // setup runs create, start and resume, so the consent dialog is already showing when it is
        // read.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.textMessage);
        Spanned text = (Spanned) message.getText();
        // The message's link spans are in order: the first opens the terms URL and the second the
        // privacy URL.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(message);
        assertEquals(splash.get().getString(R.string.url_terms), shadowOf(splash.get()).getNextStartedActivity().getDataString());
        links[1].onClick(message);
        assertEquals(splash.get().getString(R.string.url_privacy), shadowOf(splash.get()).getNextStartedActivity().getDataString());

        View buttonContinue = dialog.findViewById(R.id.buttonContinue);
        // Continue stays disabled until both boxes are checked, and checking privacy alone does
        // not enable it.
        assertFalse(buttonContinue.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.checkPrivacy)).setChecked(true);
        assertFalse(buttonContinue.isEnabled());
        ((CheckBox) dialog.findViewById(R.id.checkTerms)).setChecked(true);
        assertTrue(buttonContinue.isEnabled());

        buttonContinue.performClick();
        idle();
        Intent started = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Continue starts MainActivity and finishes the splash activity.
        assertTrue(splash.get().isFinishing());

        // Clears the recorded dialogs so the second launch is judged on its own. With consent
        // already given, no showing dialog may appear.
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

        // Jumps to page 1 without animation. The page fragment is found by the pager tag
        // android:switcher:<pager id>:<position>.
        pager.setCurrentItem(1, false);
        idle();
        intro.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerIntro + ":1")
                .requireView().findViewById(R.id.buttonStartSwapping).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof TabNavigationFragment);
        // After the intro, the container must hold the tab host, and the screen inside it must be
        // the swap tab.
        assertTrue(String.valueOf(current(activity)), current(activity) instanceof SwapFragment);
    }

    @Test
    public void laterStartOpensTabsAndBackPopsInsideTheTab() {
        // commit, not apply, writes the flag synchronously, before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(MainActivity.KEY_INTRO_COMPLETED, true).commit();
        MainActivity activity = startMain().get();
        assertTrue(current(activity) instanceof SwapFragment);

        TabNavigationFragment tabs = (TabNavigationFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frameContainer);
        // Pushes settings onto the tab's own back stack. Back must pop it there and leave the
        // activity running.
        tabs.replaceFragmentToBackstack(new SettingsFragment());
        idle();
        assertTrue(current(activity) instanceof SettingsFragment);
        activity.onBackPressed();
        idle();
        assertTrue(current(activity) instanceof SwapFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sharedImageOpensFaceSelectionOnIt() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg");
        // A one-byte file is enough because only its URI is checked, never its contents.
        Files.write(image.toPath(), new byte[]{1});
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        // The send intent is the launch intent, and face selection must receive the stream URI as
        // the FaceSelectionFragment.imageUri argument.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, send).setup().get();
        idle();
        Fragment shown = current(activity);
        assertTrue(String.valueOf(shown), shown instanceof FaceSelectionFragment);
        assertEquals(Uri.fromFile(image), shown.requireArguments().getParcelable("FaceSelectionFragment.imageUri"));
    }
}
