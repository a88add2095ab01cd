/*
 * Shows the settings screen: a version label, privacy and terms links, a feedback email, a way to
 * restart the intro, and a button that opens the premium screen chosen by remote config. It reads
 * the same activity-scoped CommonStateViewModel as the premium screens. When that state reports an
 * active subscription, the buy button is hidden and the thanks section shown. Views, the drawable
 * and the strings are filled into the annotated fields, and the click handlers below are bound by
 * their view ids.
 */
package tech.melrolin.app.screen.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import tech.melrolin.app.CommonStateViewModel;
import tech.melrolin.app.MainActivity;
import tech.melrolin.app.R;
import tech.melrolin.app.screen.intro.IntroPagerFragment;
import tech.melrolin.app.util.ContentUtils;

public class SettingsFragment extends Fragment {
    @BindDrawable(R.drawable.background_section_pro)
    Drawable proCardBackgroundDrawable;

    @BindString(R.string.email_feedback_address)
    String emailAddr;
    @BindString(R.string.email_feedback_subject)
    String emailSubj;
    @BindString(R.string.url_privacy)
    String privacyUrl;
    @BindString(R.string.url_terms)
    String termsUrl;

    @BindView(R.id.textTitle)
    TextView textTitle;
    @BindView(R.id.textVersion)
    TextView textVersion;
    @BindView(R.id.buttonBuyPro)
    View buttonBuyPro;
    @BindView(R.id.sectionThanks)
    View sectionThanks;

    private CommonStateViewModel commonStateViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commonStateViewModel = ViewModelProviders.of(requireActivity()).get(CommonStateViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MainActivity activity = (MainActivity) requireActivity();
        activity.getInsetsHelper().insetViewsWithStatusBarNow(textTitle);

        String currentVersionName = "1.0.12";

        textVersion.setText(currentVersionName);

        // While the view exists, the buy button and the thanks section are always in opposite
        // visibility states, switched by each change of the subscription state.
        commonStateViewModel.getProSubscriptionIsActive().observe(getViewLifecycleOwner(), isActive -> {
            buttonBuyPro.setVisibility(isActive ? View.GONE : View.VISIBLE);
            sectionThanks.setVisibility(isActive ? View.VISIBLE : View.GONE);
        });
    }

    @OnClick({R.id.buttonPrivacy, R.id.buttonTerms})
    void navigateToWebPage(View v) {
        // The privacy and terms buttons share this handler. Any id other than buttonPrivacy opens
        // the terms page.
        String url = v.getId() == R.id.buttonPrivacy
                ? privacyUrl
                : termsUrl;
        ContentUtils.openBrowser(requireContext(), url);
    }

    @OnClick(R.id.buttonFeedback)
    void onFeedbackClick() {
        String versionName = "1.0.12";
        // emailSubj is used as a format string that receives the version name, so the email
        // subject carries the version.
        ContentUtils.sendEmail(requireContext(), emailAddr, String.format(emailSubj, versionName));
    }

    @OnClick(R.id.buttonBuyPro)
    void onBuyProClick() {
        // The remote variant name goes unchanged to PremiumScreenFactory, which falls back to its
        // default screen for names it does not know.
        String variant = FirebaseRemoteConfig.getInstance().getString("premium_screen_variant");
        // A null subscription state counts as not active, so the premium screen opens unless the
        // state is known to be true.
        if (!Boolean.TRUE.equals(commonStateViewModel.getProSubscriptionIsActive().getValue())) {
            MainActivity activity = (MainActivity) requireActivity();
            activity.replaceFragmentToBackstack(PremiumScreenFactory.newPremiumFragmentInstance(variant));
        }
    }

    @OnClick(R.id.buttonIntro)
    void onRestartIntroClick() {
        MainActivity activity = (MainActivity) requireActivity();
        // The intro is pushed onto the back stack, so going back returns to this settings screen.
        activity.replaceFragmentToBackstack(IntroPagerFragment.newInstance());
    }
}
