/*
 * Supplies the intro pager's pages. Positions 0 and 1 are IntroPageFragment instances built from
 * fixed drawables, colors and string keys, position 2 is a premium screen chosen by the
 * "premium_screen_variant" remote config value, and any other position gets a plain placeholder.
 * IntroPagerFragment creates this adapter with its activity-scoped CommonStateViewModel and asks
 * it for the page count and the last-page status flag.
 */
package tech.melrolin.app.screen.intro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import tech.melrolin.app.CommonStateViewModel;
import tech.melrolin.app.R;
import tech.melrolin.app.screen.settings.PremiumScreenFactory;

public class IntroPagerAdapter extends FragmentPagerAdapter {

    private boolean lastPageLightStatus;
    private CommonStateViewModel commonStateViewModel;

    public IntroPagerAdapter(FragmentManager fm, CommonStateViewModel commonStateViewModel) {
        // With this behavior only the fragment of the visible page is resumed, while the other
        // created pages stay at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.commonStateViewModel = commonStateViewModel;
    }

    @Override
    public Fragment getItem(int position) {
        // The remote value is read on every getItem call, and FragmentPagerAdapter calls getItem
        // only for a position that has no fragment yet, so a page reflects the value present when
        // its fragment was first made.
        final String premiumVariant = FirebaseRemoteConfig
                .getInstance().getString("premium_screen_variant");
        // Boolean.TRUE.equals turns a null LiveData value into false.
        final boolean hasPro = Boolean.TRUE
                .equals(commonStateViewModel.getProSubscriptionIsActive().getValue());
        switch (position) {
            case 0:
                return IntroPageFragment.newInstance(
                        R.drawable.img_intro_sample01,
                        R.drawable.img_intro_shape1,
                        R.drawable.gradient_intro1,
                        Color.parseColor("#F2F2FF"),
                        "intro_title1",
                        "intro_message1",
                        "intro_button1",
                        false);
            case 1:
                return IntroPageFragment.newInstance(
                        R.drawable.img_intro_sample02,
                        R.drawable.img_intro_shape2,
                        R.drawable.gradient_intro2,
                        Color.parseColor("#F3F8FF"),
                        "intro_title2",
                        "intro_message2",
                        "intro_button2",
                        true);
            // The premium page's content depends on the remote variant string passed to the
            // factory.
            case 2:
                final Fragment fragment = PremiumScreenFactory.newPremiumFragmentInstance(premiumVariant);
                return fragment;
            // Positions with no dedicated page get a centered "Intro page" text view.
            default:
                return new PlaceholderFragment();
        }
    }

    /**
     * Read by IntroPagerFragment's page listener on position 2 to choose between light and dark
     * status-bar icons.
     */
    public boolean isLastPageLightStatus() {
        return lastPageLightStatus;
    }

    @Override
    public int getCount() {
        // The pager, the page indicator and the fragment's back and visibility logic all size
        // themselves from this count.
        return 2;
    }

    /**
     * Builds its whole view in code as a single centered TextView, with no layout resource.
     */
    public static class PlaceholderFragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                @Nullable Bundle savedInstanceState) {
            TextView textView = new TextView(inflater.getContext());
            textView.setText("Intro page");
            textView.setGravity(Gravity.CENTER);
            return textView;
        }
    }
}
