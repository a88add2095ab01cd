/*
 * Shows a two-plan subscription paywall over a looping background video and starts the purchase
 * for whichever plan card is selected. An activity-scoped view model supplies two inputs. A
 * subscription-active flag closes the page as soon as it turns true. A remote-config event picks
 * the first plan's product ID and fills every label with config text and store prices. That ID
 * waits in sku until the start button is pressed, and closing always marks the intro as completed
 * before navigating away.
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
import tech.melrolin.app.util.SkuDetailsUtils;
import tech.melrolin.app.util.TextureVideoView;

public class NewSubscriptionOptionsFragment extends Fragment {
	public NewSubscriptionOptionsFragment() {
		// Passing the layout to the Fragment constructor lets the base class inflate it, so no
		// onCreateView override is needed.
		super(R.layout.layout_premium_page_new);
	}

	@BindView(R.id.videoView)
	TextureVideoView videoView;
	@BindView(R.id.iconClose) View iconClose;
	@BindView(R.id.buttonStartSwapping) TextView buttonStartSwapping;
	@BindView(R.id.textTitle) TextView textTitle;
	@BindView(R.id.textSubtitle) TextView textSubtitle;
	@BindView(R.id.groupOption1) View groupOption1;
	@BindView(R.id.textOption1Line1) TextView textOption1Line1;
	@BindView(R.id.textOption1Line2) TextView textOption1Line2;
	@BindView(R.id.groupOption2) View groupOption2;
	@BindView(R.id.textOption2Line1) TextView textOption2Line1;
	@BindView(R.id.textOption2Line2) TextView textOption2Line2;
	@BindView(R.id.textOption2Line3) TextView textOption2Line3;
	@BindView(R.id.textOption2Line4) TextView textOption2Line4;
	@BindView(R.id.textOptionsNote) TextView textOptionsNote;
	@BindView(R.id.textPaymentNote) TextView textPaymentNote;

	private CommonStateViewModel billingStateHolder;

	/**
	 * Product ID for the first card: null until the first remote-config event runs, then either
	 * the configured ID or the weekly ID.
	 */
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

		groupOption1.setActivated(true);

		// if user already has subscription active close this page
		billingStateHolder.getProSubscriptionIsActive().observe(getViewLifecycleOwner(), isActive -> {
			// Boolean.TRUE.equals treats a null value as inactive instead of throwing on unboxing.
			if (Boolean.TRUE.equals(isActive)) {
				onCloseClick();
			}
		});

		// Observed with the view's lifecycle owner, so texts are written only while the views
		// exist; every event recomputes sku and rewrites all labels.
		billingStateHolder.getRemoteConfigUpdatedEvent().observe(getViewLifecycleOwner(), empty -> {
			sku = RemoteConfigUtils.getStringOrDefault("premium_subscription_product", getResources());

			// the first option is either the monthly or the weekly plan
			if (!"tech.melrolin.app.pro_monthly2019".contains(sku)) {
				sku = "tech.melrolin.app.pro_weekly2019";
			}

			textTitle.setText(RemoteConfigUtils.getStringOrDefault("premium_title", getResources()));
			textSubtitle.setText(RemoteConfigUtils.getStringOrDefault("premium_subtitle", getResources()));
			// The template is picked by the same monthly test, so the wording matches the sku just
			// chosen; "..." fills the placeholder while getSkuDetailsById returns null.
			textOption1Line1.setText(String.format(RemoteConfigUtils.getStringOrDefault("tech.melrolin.app.pro_monthly2019".contains(sku) ? "premium_option1_line1_month" : "premium_option1_line1_week", getResources()),
			                                       billingStateHolder.getSkuDetailsById(sku) != null ? billingStateHolder.getSkuDetailsById(sku).getPrice() : "..."));
			textOption1Line2.setText(RemoteConfigUtils.getStringOrDefault("premium_option1_line2", getResources()));
			textOption2Line1.setText(String.format(RemoteConfigUtils.getStringOrDefault("premium_option2_line1", getResources()),
			                                       billingStateHolder.getSkuDetailsById("tech.melrolin.app.pro_yearly2019") != null ? billingStateHolder.getSkuDetailsById("tech.melrolin.app.pro_yearly2019").getPrice() : "..."));
			textOption2Line2.setText(RemoteConfigUtils.getStringOrDefault("premium_option2_line2", getResources()));
			textOption2Line3.setText(RemoteConfigUtils.getStringOrDefault("premium_option2_line3", getResources()));
			textOption2Line4.setText(String.format(RemoteConfigUtils.getStringOrDefault("premium_option2_line4", getResources()),
			                                       billingStateHolder.getSkuDetailsById("tech.melrolin.app.pro_yearly2019") != null ? SkuDetailsUtils.getPricePerMonth(billingStateHolder.getSkuDetailsById("tech.melrolin.app.pro_yearly2019")) : "..."));
			textOptionsNote.setText(RemoteConfigUtils.getStringOrDefault("premium_plan_note", getResources()));
			buttonStartSwapping.setText(RemoteConfigUtils.getStringOrDefault("premium_button", getResources()));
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

		videoView.play();
	}

	@Override
	public void onStop() {
		super.onStop();

		videoView.pause();
	}

	/**
	 * Works as a radio choice: tapping the active card does nothing, and tapping the other flips
	 * both flags. For example, with card 1 on and card 2 off, tapping card 2 leaves card 1 off and
	 * card 2 on.
	 */
	@OnClick({R.id.groupOption1, R.id.groupOption2}) void onOptionCardClick(View v) {
		if (v.isActivated()) {
			return;
		}

		groupOption1.setActivated(!groupOption1.isActivated());
		groupOption2.setActivated(!groupOption2.isActivated());
	}

	@OnClick(R.id.buttonStartSwapping) void onNextClick() {
		// Card 1's activated flag is the only selection state kept; true buys sku, false buys the
		// yearly product.
		initiatePurchase(groupOption1.isActivated());
	}

	private void initiatePurchase(boolean isFirstOption) {
		((MainActivity) requireActivity()).initiatePurchaseFlow(isFirstOption ? sku : "tech.melrolin.app.pro_yearly2019");
	}

	/**
	 * Runs on the close icon and whenever the observer sees an active subscription; the intro flag
	 * is written only while it is still false.
	 */
	@OnClick(R.id.iconClose) void onCloseClick() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());

		if (!preferences.getBoolean(MainActivity.KEY_INTRO_COMPLETED, false)) {
			preferences.edit().putBoolean(MainActivity.KEY_INTRO_COMPLETED, true).apply();
		}

		// When nested in a parent, going back uses the parent's manager; if its back stack is
		// empty, the tab screen takes over as primary navigation.
		if (getParentFragment() != null) {
			if (getParentFragment().requireFragmentManager().getBackStackEntryCount() != 0) {
				getParentFragment().requireFragmentManager().popBackStack();
			} else {
				((MainActivity) requireActivity()).replaceFragmentAsPrimaryNavigation(TabNavigationFragment.newInstance());
			}
		} else if (!requireFragmentManager().isStateSaved()) {
			// Without a parent, the pop happens only before state is saved, because popping
			// afterwards would throw; otherwise the close does nothing.
			requireFragmentManager().popBackStack();
		}
	}
}
