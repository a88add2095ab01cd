/*
 * Shows a subscription offer over a looping background video. Its texts come from remote config
 * and its price from the activity's billing state. The activity-scoped CommonStateViewModel feeds
 * two observers. One closes the screen once a subscription turns active. The other rewrites every
 * text and the sku field on each remote-config update. The purchase button passes that sku to
 * MainActivity. Closing marks the intro as completed, then leaves through the parent's back stack,
 * the activity's primary navigation, or this fragment's own back stack.
 */
package tech.melrolin.app.screen.settings;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import tech.melrolin.app.CommonStateViewModel;
import tech.melrolin.app.MainActivity;
import tech.melrolin.app.R;
import tech.melrolin.app.screen.tabnavigation.TabNavigationFragment;
import tech.melrolin.app.util.RemoteConfigUtils;
import tech.melrolin.app.util.TextureVideoView;

public class NewSubscriptionOptionsFragment31 extends Fragment {

  @BindView(R.id.textSubscribe)
  TextView textSubscribe;
  @BindView(R.id.textAdvantage1)
  TextView textAdvantage1;
  @BindView(R.id.textAdvantage2)
  TextView textAdvantage2;
  @BindView(R.id.textAdvantage3)
  TextView textAdvantage3;
  @BindView(R.id.textGet)
  TextView textGet;
  @BindView(R.id.textSubscription)
  TextView textSubscription;
  @BindView(R.id.textOptionsNote)
  TextView textOptionsNote;
  @BindView(R.id.buttonStartSwapping)
  TextView buttonStartSwapping;
  @BindView(R.id.textPaymentNote)
  TextView textPaymentNote;
  @BindView(R.id.iconClose)
  View iconClose;
  @BindView(R.id.videoView)
  TextureVideoView videoView;

  /**
   * Assigned only by the remote-config observer and read by initiatePurchase.
   */
  private String sku;
  /**
   * Scoped to the activity, not the fragment, so billing and remote-config state are shared with
   * MainActivity and outlive this screen.
   */
  private CommonStateViewModel billingStateHolder;

  public NewSubscriptionOptionsFragment31() {
    super(R.layout.layout_pro_3_1);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    billingStateHolder = ViewModelProviders.of(requireActivity()).get(CommonStateViewModel.class);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    ((MainActivity) requireActivity()).getInsetsHelper().insetViewsWithStatusBarNow(iconClose);

    // Create URI from resources and set mediaplayer with this URI
    Uri video = Uri.parse("android.resource://"
        + requireContext().getPackageName() + "/2131689476");

    // Playback is only configured here; onStart and onStop start and pause it.
    videoView.setDataSource(requireContext(), video);
    videoView.setLooping(true);

    // Tied to the view lifecycle owner so the callback stops once the view is destroyed; only TRUE
    // closes the screen, while null and FALSE are ignored.
    billingStateHolder.getProSubscriptionIsActive().observe(getViewLifecycleOwner(),
        subscriptionActive -> {
          if (Boolean.TRUE.equals(subscriptionActive)) {
            onCloseClick();
          }
        });
    // Runs on each remote-config update event and refills every text, so a later update replaces
    // what an earlier one set.
    billingStateHolder.getRemoteConfigUpdatedEvent().observe(getViewLifecycleOwner(), unused -> {
      sku = RemoteConfigUtils.getStringOrDefault("premium_subscription_product", getResources());
      textSubscribe.setText(RemoteConfigUtils.getStringOrDefault("premium_subtitle", getResources()));
      textAdvantage1.setText(RemoteConfigUtils.getStringOrDefault("premium_advantage1", getResources()));
      textAdvantage2.setText(RemoteConfigUtils.getStringOrDefault("premium_advantage2", getResources()));
      textAdvantage3.setText(RemoteConfigUtils.getStringOrDefault("premium_advantage3", getResources()));
      textGet.setText(RemoteConfigUtils.getStringOrDefault("premium_title", getResources()));
      final String textPriceLine = RemoteConfigUtils.getStringOrDefault("premium_price_line_variant2", getResources());
      // When billing holds no details for the sku, three dots stand in for the price.
      final String price = billingStateHolder.getSkuDetailsById(sku) != null
          ? billingStateHolder.getSkuDetailsById(sku).getPrice() : "...";
      // The period suffix comes from checking whether the fixed yearly id, then the monthly id,
      // contains the lowercased sku; anything else gets the weekly suffix. For example, sku
      // pro_Monthly2019 lowercases to pro_monthly2019, which the yearly id does not contain but
      // the monthly id does. The monthly suffix is appended, and price plus suffix is passed as
      // the single format argument.
      textSubscription.setText(String.format(textPriceLine, (price +
          ("tech.melrolin.app.pro_yearly2019".contains(sku.toLowerCase()) ? getString(R.string.premium_per_year)
              : "tech.melrolin.app.pro_monthly2019".contains(sku.toLowerCase()) ? getString(R.string.premium_per_month)
              : getString(R.string.premium_per_week)))));
      textOptionsNote.setText(RemoteConfigUtils.getStringOrDefault("premium_plan_note", getResources()));
      buttonStartSwapping.setText(RemoteConfigUtils.getStringOrDefault("premium_button_variant2", getResources()));
      textPaymentNote.setText(RemoteConfigUtils.getStringOrDefault("premium_payment_note", getResources()));
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Starts the looping video each time the fragment is started.
    videoView.play();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Pauses playback while the fragment is stopped.
    videoView.pause();
  }

  @OnClick(R.id.buttonStartSwapping)
  void onNextClick() {
    initiatePurchase();
  }

  private void initiatePurchase() {
    ((MainActivity) requireActivity()).initiatePurchaseFlow(sku);
  }

  @OnClick(R.id.iconClose)
  void onCloseClick() {
    // The intro flag is written only while it is still false; apply writes it asynchronously.
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
    boolean introCompleted = sharedPreferences.getBoolean(MainActivity.KEY_INTRO_COMPLETED, false);
    if (!introCompleted) {
      sharedPreferences.edit()
          .putBoolean(MainActivity.KEY_INTRO_COMPLETED, true)
          .apply();
    }

    // When nested, the parent's manager is popped if it has entries; otherwise a new
    // TabNavigationFragment becomes MainActivity's primary navigation.
    if (getParentFragment() != null) {
      if (getParentFragment().requireFragmentManager().getBackStackEntryCount() != 0) {
        getParentFragment().requireFragmentManager().popBackStack();
      } else {
        ((MainActivity) requireActivity()).replaceFragmentAsPrimaryNavigation(TabNavigationFragment.newInstance());
      }
    } else {
      // popBackStack after state is saved throws IllegalStateException, so in that case the close
      // is skipped.
      if (!requireFragmentManager().isStateSaved()) {
        requireFragmentManager().popBackStack();
      }
    }
  }
}
