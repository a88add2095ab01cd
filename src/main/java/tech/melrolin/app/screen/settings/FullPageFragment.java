/*
 * Inflates layout_full_page through the Fragment layout constructor and adds nothing else.
 */
package tech.melrolin.app.screen.settings;

import androidx.fragment.app.Fragment;

import tech.melrolin.app.R;

/**
 * A pro-advantages page that fills the screen with its picture.
 */
public class FullPageFragment extends Fragment {

    public FullPageFragment() {
        super(R.layout.layout_full_page);
    }
}
