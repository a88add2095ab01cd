/*
 * Shows one intro pager page, set up entirely from the arguments that newInstance stores: image,
 * shape, background, color, and the keys for the title, body and button text. The three texts are
 * filled each time the activity-wide CommonStateViewModel reports a remote config update, looked
 * up through RemoteConfigUtils. On a non-final page the button advances the parent
 * IntroPagerFragment's pager. On the final page it marks the intro completed and leaves the intro
 * the same way IntroLandingFragment does.
 */
package tech.melrolin.app.screen.intro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import io.github.florent37.shapeofview.ShapeOfView;

import tech.melrolin.app.CommonStateViewModel;
import tech.melrolin.app.MainActivity;
import tech.melrolin.app.R;
import tech.melrolin.app.screen.tabnavigation.TabNavigationFragment;
import tech.melrolin.app.util.GlideApp;
import tech.melrolin.app.util.RemoteConfigUtils;

public class IntroPageFragment extends Fragment {
  /**
   * Prefixing the keys with the class name keeps them apart from other argument keys.
   */
  private static final String KEY_IMAGE_RES_ID = "IntroPageFragment.imageResId",
      KEY_TEXT_KEY = "IntroPageFragment.textKey",
      KEY_IS_FINAL_PAGE = "IntroPageFragment.isFinalPage",
      KEY_BACKGROUND_RES_ID = "IntroPageFragment.backgroundResId",
      KEY_SHAPE_RES_ID = "IntroPageFragment.shapeResId",
      KEY_TITLE_KEY = "IntroPageFragment.titleKey",
      KEY_COLOR = "IntroPageFragment.color",
      KEY_BUTTON_KEY = "IntroPageFragment.buttonKey";

  /**
   * Filled from the arguments in onCreate; they stay 0, null or false if the fragment has no
   * arguments.
   */
  int imageResId, backgroundResId, shapeResId, color;
  String textKey, titleKey;
  private String buttonKey;
  boolean isFinalPage;

  @BindView(R.id.imageSample) ImageView imageSample;
  @BindView(R.id.textBody) TextView textBody;
  @BindView(R.id.buttonStartSwapping) TextView buttonStartSwapping;
  @BindView(R.id.textTitle) TextView textTitle;
  @BindView(R.id.shapeView) ShapeOfView shapeView;
  @BindView(R.id.colorView) View colorView;

  private CommonStateViewModel commonStateViewModel;

  /**
   * Values go through a Bundle so the framework can recreate the fragment with the same arguments
   * after it has been destroyed.
   */
  public static IntroPageFragment newInstance(int imageResId, int shapeResId, int backgroundResId, int color, String titleKey, String textKey, String buttonKey, boolean isFinalPage) {
    final Bundle args = new Bundle();
    args.putInt(KEY_IMAGE_RES_ID, imageResId);
    args.putString(KEY_TEXT_KEY, textKey);
    args.putBoolean(KEY_IS_FINAL_PAGE, isFinalPage);
    args.putInt(KEY_SHAPE_RES_ID, shapeResId);
    args.putInt(KEY_BACKGROUND_RES_ID, backgroundResId);
    args.putInt(KEY_COLOR, color);
    args.putString(KEY_TITLE_KEY, titleKey);
    args.putString(KEY_BUTTON_KEY, buttonKey);
    IntroPageFragment ret = new IntroPageFragment();
    ret.setArguments(args);
    return ret;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Activity scope gives every intro page the same CommonStateViewModel, so one update event
    // reaches them all.
    commonStateViewModel = ViewModelProviders.of(requireActivity()).get(CommonStateViewModel.class);
    if (getArguments() != null) {
      imageResId = getArguments().getInt(KEY_IMAGE_RES_ID);
      textKey = getArguments().getString(KEY_TEXT_KEY);
      isFinalPage = getArguments().getBoolean(KEY_IS_FINAL_PAGE);
      backgroundResId = getArguments().getInt(KEY_BACKGROUND_RES_ID);
      shapeResId = getArguments().getInt(KEY_SHAPE_RES_ID);
      titleKey = getArguments().getString(KEY_TITLE_KEY);
      buttonKey = getArguments().getString(KEY_BUTTON_KEY);
      color = getArguments().getInt(KEY_COLOR);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.layout_intro_page_new, container, false);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // A resource id of 0 clears the background.
    requireView().setBackgroundResource(backgroundResId);
    shapeView.setDrawable(shapeResId);
    colorView.setBackgroundColor(color);
    // Glide loads the drawable asynchronously, and the request is tied to this fragment's
    // lifecycle.
    GlideApp.with(this).load(imageResId).fitCenter().into(imageSample);
    // The texts change only when the event emits, so until then they keep the layout's values; the
    // view lifecycle owner removes this observer with the view.
    commonStateViewModel.getRemoteConfigUpdatedEvent().observe(getViewLifecycleOwner(), v -> {
      textTitle.setText(RemoteConfigUtils.getStringOrDefault(titleKey, getResources()));
      textBody.setText(RemoteConfigUtils.getStringOrDefault(textKey, getResources()));
      buttonStartSwapping.setText(RemoteConfigUtils.getStringOrDefault(buttonKey, getResources()));
    });
  }

  /**
   * The parent must be an IntroPagerFragment; the move to the next page is animated.
   */
  void onNextClick() {
    ViewPager pager = ((IntroPagerFragment) getParentFragment()).pager;
    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
  }

  @OnClick(R.id.buttonStartSwapping)
  void onStartSwappingClick() {
    // On a non-final page the button only acts as next.
    if (!isFinalPage) {
      onNextClick();
      return;
    }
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
}
