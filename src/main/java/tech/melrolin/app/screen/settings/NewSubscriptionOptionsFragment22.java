/*
 * Shows a single-plan subscription paywall on its own layout, over a looping background video, and
 * buys whichever product remote config names. Through an activity-scoped view model, the page
 * closes itself once a subscription is active. Each remote-config event stores sku and rewrites
 * the texts, with a price line whose period word comes from sku. Pressing start hands sku to the
 * activity's purchase flow, and closing marks the intro done before navigating back or to the tab
 * screen.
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

public class NewSubscriptionOptionsFragment22 extends Fragment {
	public NewSubscriptionOptionsFragment22() {
		// Handing the layout to the Fragment constructor lets the base class inflate it.
		super(R.layout.layout_pro_2_2);
	}

	@BindView(R.id.videoView)
	TextureVideoView videoView;
	@BindView(R.id.iconClose) View iconClose;
	@BindView(R.id.buttonStartSwapping) TextView buttonStartSwapping;
	@BindView(R.id.textGet) TextView textGet;
	@BindView(R.id.textWith) TextView textWith;
	@BindView(R.id.textSubscribe) TextView textSubscribe;
	@BindView(R.id.textSubscription) TextView textSubscription;
	@BindView(R.id.textOptionsNote) TextView textOptionsNote;
	@BindView(R.id.textPaymentNote) TextView textPaymentNote;

	private CommonStateViewModel billingStateHolder;

	private String sku;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// scope: activity
		billingStateHolder = ViewModelProviders.of(requireActivity()).get(CommonStateViewModel.class);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((MainActivity) requireActivity()).getInsetsHelper().insetViewsWithStatusBarNow(iconClose);

		Uri video = Uri.parse("android.resource://" + requireContext().getPackageName() + "/2131689475");

		videoView.setDataSource(requireContext(), video);
		videoView.setLooping(true);

		// if user already has subscription active close this page
		billingStateHolder.getProSubscriptionIsActive().observe(getViewLifecycleOwner(), isActive -> {
			// Treats null as not subscribed rather than failing on unboxing.
			if (Boolean.TRUE.equals(isActive)) {
				onCloseClick();
			}
		});

		// Observed on the view lifecycle, so labels change only while views are alive; every event
		// recomputes sku.
		billingStateHolder.getRemoteConfigUpdatedEvent().observe(getViewLifecycleOwner(), empty -> {
			// The configured product ID is kept exactly as returned, with no weekly fallback.
			sku = RemoteConfigUtils.getStringOrDefault("premium_subscription_product", getResources());

			textSubscribe.setText(RemoteConfigUtils.getStringOrDefault("premium_subtitle", getResources()));
			textWith.setText(RemoteConfigUtils.getStringOrDefault("premium_subtitle_variant2", getResources()));
			textGet.setText(RemoteConfigUtils.getStringOrDefault("premium_title", getResources()));
			// The price, or "..." before details load, gets a period suffix from lowercase
			// substring checks. For example, tech.melrolin.app.pro_yearly2019 lies inside the
			// yearly ID and gets the per-year string; an ID inside neither the yearly nor the
			// monthly ID gets per-week.
			textSubscription.setText(String.format(RemoteConfigUtils.getStringOrDefault("premium_price_line_variant2", getResources()),
			                                       (billingStateHolder.getSkuDetailsById(sku) != null ? billingStateHolder.getSkuDetailsById(sku).getPrice() : "...") +
			                                       ("tech.melrolin.app.pro_yearly2019".contains(sku.toLowerCase()) ?
			                                        getString(R.string.premium_per_year) :
			                                        ("tech.melrolin.app.pro_monthly2019".contains(sku.toLowerCase()) ?
			                                         getString(R.string.premium_per_month) : getString(R.string.premium_per_week)))
			));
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

		// Playback runs while the fragment is started and pauses in onStop.
		videoView.play();
	}

	@Override
	public void onStop() {
		super.onStop();

		videoView.pause();
	}

	@OnClick(R.id.buttonStartSwapping) void onNextClick() {
		initiatePurchase();
	}

	/**
	 * Uses whatever sku the last remote-config event set, or null if none has run yet.
	 */
	private void initiatePurchase() {
		((MainActivity) requireActivity()).initiatePurchaseFlow(sku);
	}

	/**
	 * Triggered by the close icon and by the active-subscription observer; the intro-completed
	 * flag is only written when still false.
	 */
	@OnClick(R.id.iconClose) void onCloseClick() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());

		if (!preferences.getBoolean(MainActivity.KEY_INTRO_COMPLETED, false)) {
			preferences.edit().putBoolean(MainActivity.KEY_INTRO_COMPLETED, true).apply();
		}

		// A parent with back-stack entries pops them; a parent with none hands navigation to the
		// tab screen. A lone fragment pops only while its state is unsaved, as popping later would
		// throw.
		if (getParentFragment() != null) {
			if (getParentFragment().requireFragmentManager().getBackStackEntryCount() != 0) {
				getParentFragment().requireFragmentManager().popBackStack();
			} else {
				((MainActivity) requireActivity()).replaceFragmentAsPrimaryNavigation(TabNavigationFragment.newInstance());
			}
		} else if (!requireFragmentManager().isStateSaved()) {
			requireFragmentManager().popBackStack();
		}
	}
}
