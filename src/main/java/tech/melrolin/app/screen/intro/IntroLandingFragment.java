/*
 * Runs the intro landing screen, where an IntroViewMvx shows sample images that a repeating task
 * fades out, swaps and fades back in every 3333 ms while the fragment is resumed. Each cycle asks
 * DiscoverSampleImagesUseCase which slots to change. It then binds the new list only at the end of
 * the fade-out. The start button records that the intro is done and leaves it. Learn more moves
 * the parent IntroPagerFragment's pager forward.
 */
package tech.melrolin.app.screen.intro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import tech.melrolin.app.MainActivity;
import tech.melrolin.app.screen.tabnavigation.TabNavigationFragment;

public class IntroLandingFragment extends Fragment implements IntroViewMvx.Listener {
  private IntroViewMvx viewMvx;
  private DiscoverSampleImagesUseCase discoverSampleImagesUseCase;
  /**
   * Bound to the looper of the thread that constructs the fragment; the rotator posts itself back
   * to it.
   */
  private final Handler handler = new Handler();
  private final Runnable imageRotator = new Runnable() {
    @Override
    public void run() {
      // Before the first bind this returns every index, so the first run fades all slots and fills
      // the initial images.
      List<Integer> indexesToModify = discoverSampleImagesUseCase.getIndexesToModify(viewMvx.getImageCount());
      viewMvx.forEachImageViewExcludingTags(
          view -> {
            // Fades the chosen views to 0 over 250 ms; the swap waits for the end action, so the
            // change is hidden.
            view.animate().alpha(0)
                .setDuration(250)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(
                    () -> {
                      // The end action can fire after onDestroyView has cleared viewMvx, so it
                      // returns instead of binding to a destroyed view.
                      if (viewMvx == null) return;
                      viewMvx.bind(discoverSampleImagesUseCase.getRandomImages(viewMvx.getImageCount(), indexesToModify));
                      viewMvx.forEachImageViewExcludingTags(
                          view2 -> view2.animate().alpha(.5f).setDuration(333).start(),
                          indexesToModify);
                    });
          },
          indexesToModify);
      // The next cycle is scheduled as soon as the fade starts, so cycles begin 3333 ms apart, not
      // 3333 ms after the fade ends.
      handler.postDelayed(this, 3333);
    }
  };

  public static IntroLandingFragment newInstance() {
    return new IntroLandingFragment();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    discoverSampleImagesUseCase = new DiscoverSampleImagesUseCase(getResources());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    viewMvx = new IntroViewMvxVideoImpl(inflater, container, this);
    // viewMvx observes the view lifecycle; onDestroyView detaches it before dropping the
    // reference.
    getViewLifecycleOwner().getLifecycle().addObserver(viewMvx);
    return viewMvx.getRootView();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Posting on resume and removing on pause keeps the rotator running only while the fragment is
    // resumed.
    handler.post(imageRotator);
  }

  @Override
  public void onPause() {
    super.onPause();
    handler.removeCallbacks(imageRotator);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    getViewLifecycleOwner().getLifecycle().removeObserver(viewMvx);
    viewMvx = null;
  }

  @Override
  public void onStartSwappingClick(View view) {
    final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
    // Writes the flag only when it is not already true.
    if (!sharedPreferences.getBoolean(MainActivity.KEY_INTRO_COMPLETED, false)) sharedPreferences.edit().putBoolean(MainActivity.KEY_INTRO_COMPLETED, true).apply();
    // If the parent's manager has back stack entries, popping returns to the previous screen;
    // otherwise tab navigation replaces the intro as primary navigation.
    if (getParentFragment().requireFragmentManager().getBackStackEntryCount() != 0) {
      getParentFragment().requireFragmentManager().popBackStack();
    } else {
      ((MainActivity)requireActivity()).replaceFragmentAsPrimaryNavigation(TabNavigationFragment.newInstance());
    }
  }

  @Override
  public void onLearnMoreClick(View view) {
    // The parent must be an IntroPagerFragment, whose pager field is read directly; the move to
    // the next page is animated.
    ViewPager pager = ((IntroPagerFragment) getParentFragment()).pager;
    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
  }
}
