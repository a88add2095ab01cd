package tech.melrolin.app.screen.tabnavigation;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;

import tech.melrolin.app.R;
import tech.melrolin.app.screen.bestswaps.BestSwapsFragment;
import tech.melrolin.app.screen.faceselection.NewFaceSelectionFragment;
import tech.melrolin.app.screen.history.MyHistoryFragment;
import tech.melrolin.app.screen.settings.SettingsFragment;
import tech.melrolin.app.screen.swap.SwapFragment;

/**
 * The tabs: swap, own photo, best swaps, history and settings, over a child container. Screens
 * opened from a tab go on the child back stack, which Back pops first while this fragment is the
 * primary navigation fragment. Choosing a tab starts it over.
 */
public class TabNavigationFragment extends Fragment {

    /** The tab whose screen the container shows; a recreated view highlights it again. */
    private int shownTab;

    public static TabNavigationFragment newInstance() {
        return new TabNavigationFragment();
    }

    public TabNavigationFragment() {
        super(R.layout.fragment_tab_navigation);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(R.id.tabContainer) == null) {
            showTab(0);
        }
        TabLayout navigationTabs = view.findViewById(R.id.navigationTabs);
        navigationTabs.getTabAt(shownTab).select();
        navigationTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }
        });
    }

    public void replaceFragmentToBackstack(Fragment fragment) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.tabContainer, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * The target is set before the fragment is created, so it can read it in onCreate.
     */
    public void replaceFragmentToBackstackWithTarget(Fragment fragment, Fragment target, int requestCode) {
        fragment.setTargetFragment(target, requestCode);
        replaceFragmentToBackstack(fragment);
    }

    private void showTab(int position) {
        shownTab = position;
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction()
                .replace(R.id.tabContainer, newTab(position))
                .commitAllowingStateLoss();
    }

    private static Fragment newTab(int position) {
        switch (position) {
            case 1:
                return NewFaceSelectionFragment.newInstance();
            case 2:
                return new BestSwapsFragment();
            case 3:
                return new MyHistoryFragment();
            case 4:
                return new SettingsFragment();
            default:
                return SwapFragment.newInstance();
        }
    }
}
