/*
 * Hosts the intro ViewPager, fed by IntroPagerAdapter, with an ink page indicator. Each page
 * selection sets the indicator's visibility and the light-status-bar flag, and is also run once by
 * hand for the starting page. Back presses step the pager back until page 0 and then go to the
 * activity. The status bar is transparent between onStart and onStop and gets the theme color back
 * afterwards. An activity-scoped CommonStateViewModel is shared with the adapter, and its
 * remote-config event makes the pager re-read its data.
 */
package tech.melrolin.app.screen.intro;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.pixelcan.inkpageindicator.InkPageIndicator;

import tech.melrolin.app.CommonStateViewModel;
import tech.melrolin.app.R;
import tech.melrolin.app.util.ContentUtils;

public class IntroPagerFragment extends Fragment {

    /**
     * IntroPagerFragment_ViewBinding fills these fields, and they must be bound before
     * onActivityCreated uses them.
     */
    @BindView(R.id.pagerIntro) ViewPager pager;
    @BindView(R.id.indicator) InkPageIndicator indicator;

    /**
     * Enabled from creation. Its registration in onActivityCreated ties it to the view's
     * lifecycle.
     */
    private final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (pager.getCurrentItem() > 0) {
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
            } else {
                // The callback is disabled before it forwards the press, so the dispatcher does
                // not route the press back into this callback and loop. For example, a back press
                // on page 1 moves to page 0, and the next back press leaves.
                setEnabled(false);
                requireActivity().onBackPressed();
            }
        }
    };
    private CommonStateViewModel commonStateViewModel;

    public IntroPagerFragment() {
    }

    public static IntroPagerFragment newInstance() {
        return new IntroPagerFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this is the same instance other fragments of the activity
        // see, and the adapter reads pro status from it.
        commonStateViewModel = ViewModelProviders.of(requireActivity())
                .get(CommonStateViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro_pager, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        pager.setAdapter(new IntroPagerAdapter(getChildFragmentManager(), commonStateViewModel));

        // The indicator starts hidden only when the current item is the last page. With 2 pages
        // and item 0, 0 == 1 is false, so it is visible.
        indicator.setVisibility(pager.getCurrentItem() == pager.getAdapter().getCount() - 1
                ? View.INVISIBLE
                : View.VISIBLE);
        pager.addOnPageChangeListener(pageChangeListener);
        indicator.setViewPager(pager);
        requireActivity().getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(), onBackPressedCallback);
        // Adding a listener does not report the current page, so the status bar state for the
        // starting position is set by calling the listener directly.
        pageChangeListener.onPageSelected(pager.getCurrentItem());

        // getItemPosition is not overridden, so this re-reads the count but keeps page fragments
        // that already exist.
        commonStateViewModel.getRemoteConfigUpdatedEvent().observe(getViewLifecycleOwner(), value -> {
            pager.getAdapter().notifyDataSetChanged();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches pageChangeListener, whose code uses the fragment's view, from the pager when
        // the view is torn down.
        pager.clearOnPageChangeListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window.setStatusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requireActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Restores the color from the theme's android:statusBarColor attribute, undoing the
            // transparent color set in onStart.
            requireActivity().getWindow().setStatusBarColor(
                    ContentUtils.getThemeColor(requireContext(), android.R.attr.statusBarColor));
        }
    }

    private final ViewPager.SimpleOnPageChangeListener pageChangeListener
            = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The indicator is updated only when there are more than 2 pages. Otherwise the
            // visibility set in onActivityCreated stays.
            if (pager.getAdapter().getCount() > 2) {
                indicator.setVisibility(position == pager.getAdapter().getCount() - 1
                        ? View.INVISIBLE : View.VISIBLE);
            }
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only position 2 consults the adapter's flag. Every other position gets dark
                // icons on a light status bar.
                if (position == 2) {
                    if (((IntroPagerAdapter) pager.getAdapter()).isLastPageLightStatus()) {
                        setLightStatusBar(requireView());
                    } else {
                        clearLightStatusBar(requireView());
                    }
                } else {
                    setLightStatusBar(requireView());
                }
            }
        }
    };

    public static void setLightStatusBar(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // OR adds the light-status-bar bit and keeps every other system UI flag already set.
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void clearLightStatusBar(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // AND with the complement clears only the light-status-bar bit.
            view.setSystemUiVisibility(view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
