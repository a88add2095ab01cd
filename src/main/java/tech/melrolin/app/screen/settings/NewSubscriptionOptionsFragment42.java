/*
 * Shows one premium subscription offer whose texts, product and price line come from remote
 * config, and either starts a purchase or closes itself. onCreate fetches the activity-scoped
 * CommonStateViewModel, so this screen shares subscription and product state with other screens of
 * the same activity. onActivityCreated observes two things on it. If the subscription becomes
 * active, the screen closes through onCloseClick. A remote-config update refills every text and
 * sets sku. The view fields are filled by the matching binding class, whose listeners call
 * onNextClick and onCloseClick.
 */
package tech.melrolin.app.screen.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import tech.melrolin.app.CommonStateViewModel;
import tech.melrolin.app.MainActivity;
import tech.melrolin.app.R;
import tech.melrolin.app.screen.tabnavigation.TabNavigationFragment;
import tech.melrolin.app.util.RemoteConfigUtils;

public class NewSubscriptionOptionsFragment42 extends Fragment {

  @BindView(R.id.textGetShort)
  TextView textGetShort;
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
  /**
   * Product id passed to the purchase flow. It stays null until the first remote-config event has
   * been handled.
   */
  private String sku;
  private CommonStateViewModel billingStateHolder;

  public NewSubscriptionOptionsFragment42() {
    // Passing the layout to the Fragment constructor lets the base class inflate it, so no
    // onCreateView override is needed.
    super(R.layout.layout_pro_4_2);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    billingStateHolder = ViewModelProviders.of(requireActivity()).get(CommonStateViewModel.class);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    MainActivity activity = (MainActivity) requireActivity();
    activity.getInsetsHelper().insetViewsWithStatusBarNow(iconClose);

    // Both observers are tied to the view lifecycle, so they stop when the view is destroyed.
    // Boolean.TRUE.equals treats a null value as not active.
    billingStateHolder.getProSubscriptionIsActive().observe(getViewLifecycleOwner(), isActive -> {
      if (Boolean.TRUE.equals(isActive)) onCloseClick();
    });

    billingStateHolder.getRemoteConfigUpdatedEvent().observe(getViewLifecycleOwner(), event -> {
      sku = RemoteConfigUtils.getStringOrDefault("premium_subscription_product", getResources());
      textGetShort.setText(RemoteConfigUtils.getStringOrDefault("premium_title_short", getResources()));
      textAdvantage1.setText(RemoteConfigUtils.getStringOrDefault("premium_advantage1", getResources()));
      textAdvantage2.setText(RemoteConfigUtils.getStringOrDefault("premium_advantage2", getResources()));
      textAdvantage3.setText(RemoteConfigUtils.getStringOrDefault("premium_advantage3", getResources()));
      textGet.setText(RemoteConfigUtils.getStringOrDefault("premium_title", getResources()));
      String priceLineFormat = RemoteConfigUtils.getStringOrDefault("premium_price_line_variant2", getResources());
      // Shows "..." while the product details for sku are not known yet, so the price line still
      // renders and is filled in by a later event.
      String price = billingStateHolder.getSkuDetailsById(sku) != null
              ? billingStateHolder.getSkuDetailsById(sku).getPrice()
              : "...";
      // The checks ask whether the lowercased sku occurs inside the fixed yearly or monthly id
      // string. For example, an sku equal to the yearly id gives the per-year text, one equal to
      // the monthly id gives the per-month text, and any other sku gives the per-week text.
      String duration = "tech.melrolin.app.pro_yearly2019".contains(sku.toLowerCase())
              ? getString(R.string.premium_per_year)
              : "tech.melrolin.app.pro_monthly2019".contains(sku.toLowerCase())
              ? getString(R.string.premium_per_month)
              : getString(R.string.premium_per_week);
      // Price and duration are joined into one argument, so the remote format string needs exactly
      // one placeholder for both.
      String priceLine = String.format(priceLineFormat, price + duration);
      textSubscription.setText(priceLine);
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
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  private void initiatePurchase() {
    ((MainActivity) requireActivity()).initiatePurchaseFlow(sku);
  }

  @OnClick(R.id.iconClose)
  void onCloseClick() {
    // Closing this screen records KEY_INTRO_COMPLETED as true in the default preferences. The
    // write is skipped when the flag is already set.
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
    if (!preferences.getBoolean(MainActivity.KEY_INTRO_COMPLETED, false)) {
      preferences.edit().putBoolean(MainActivity.KEY_INTRO_COMPLETED, true).apply();
    }
    // When nested in a parent fragment, the parent's manager is popped if its back stack has
    // entries. With an empty stack there is nothing to return to, so the tab navigation replaces
    // the primary screen instead.
    if (getParentFragment() != null) {
      if (getParentFragment().requireFragmentManager().getBackStackEntryCount() != 0) {
        getParentFragment().requireFragmentManager().popBackStack();
      } else {
        ((MainActivity) requireActivity()).replaceFragmentAsPrimaryNavigation(TabNavigationFragment.newInstance());
      }
    } else {
      // popBackStack throws once the manager's state is saved, so in that case the close is
      // skipped.
      if (!requireFragmentManager().isStateSaved()) requireFragmentManager().popBackStack();
    }
  }

  @OnClick(R.id.buttonStartSwapping)
  void onNextClick() {
    // Buys whatever sku the most recent remote-config event set.
    initiatePurchase();
  }
}
