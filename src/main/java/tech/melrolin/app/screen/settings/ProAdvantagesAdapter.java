/*
 * Supplies four pager pages, alternating framed-video pages and full pages.
 */
package tech.melrolin.app.screen.settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class ProAdvantagesAdapter extends FragmentPagerAdapter {

    public ProAdvantagesAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * FragmentPagerAdapter asks for a page only when it holds no fragment for that position yet,
     * so every call returns a new instance.
     */
    @Override
    public Fragment getItem(int position) {
        // Because getCount returns 4, positions run from 0 to 3. Positions 0 and 2 give
        // FramedVideoPageFragment, and positions 1 and 3 reach the default case and give
        // FullPageFragment.
        switch (position) {
            case 0:
            case 2:
                return new FramedVideoPageFragment();
            case 4:
                return new NewSubscriptionOptionsFragment();
            default:
                return new FullPageFragment();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
