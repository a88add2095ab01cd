/*
 * Inflates the intro landing layout, collects the GridLayout's children tagged "image" into a list
 * in child order, and forwards the two buttons' clicks to the listener. Index i in that list is
 * the key used by bind and both forEach methods, so the layout's child order decides which image
 * goes where. The listener is checked for null on each click.
 */
package tech.melrolin.app.screen.intro;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.core.widget.TextViewCompat;
import androidx.gridlayout.widget.GridLayout;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import tech.melrolin.app.R;

class IntroViewMvxImpl implements IntroViewMvx {

    private final List<ImageView> imageViews = new ArrayList<>();
    private final View rootView;
    private IntroViewMvx.Listener listener;

    public IntroViewMvxImpl(LayoutInflater inflater, ViewGroup container, IntroViewMvx.Listener l) {
        this.listener = l;
        rootView = inflater.inflate(R.layout.fragment_intro_landing, container, false);
        GridLayout grid = rootView.findViewById(R.id.gridLayout);
        // Only direct children of the grid are scanned, in their layout order.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if ("image".equals(grid.getChildAt(i).getTag())) {
                // A child tagged "image" must be an ImageView, or this cast throws
                // ClassCastException.
                imageViews.add((ImageView) grid.getChildAt(i));
            }
        }
        rootView.findViewById(R.id.buttonStartSwapping)
                .setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onStartSwappingClick(v);
                    }
                });

        MaterialButton buttonLearnMore = rootView.findViewById(R.id.buttonLearnMore);
        // Moves the button's icon into the end slot of the relative compound drawables (start,
        // top, end, bottom), so it is drawn after the text in the current layout direction.
        TextViewCompat.setCompoundDrawablesRelative(
                buttonLearnMore, null, null, buttonLearnMore.getIcon(), null);
        buttonLearnMore.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLearnMoreClick(v);
            }
        });
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public <T extends View> T findViewById(@IdRes int id) {
        return rootView.findViewById(id);
    }

    @Override
    public int getImageCount() {
        return imageViews.size();
    }

    @Override
    public void bind(@NonNull List<Integer> imageResIds) {
        // Stops at the shorter list. With 6 image views and 4 ids, views 0–3 get new images and
        // views 4–5 keep what they had.
        for (int i = 0; i < imageViews.size() && i < imageResIds.size(); i++) {
            imageViews.get(i).setImageResource(imageResIds.get(i));
        }
    }

    @Override
    public void forEachImageView(Consumer<ImageView> block) {
        for (int i = 0; i < imageViews.size(); i++) {
            block.accept(imageViews.get(i));
        }
    }

    // Applies the block only to image views whose index is contained in the list.
    @Override
    public void forEachImageViewExcludingTags(Consumer<ImageView> block, final List<Integer> exclusiveList) {
        for (int i = 0; i < imageViews.size(); i++) {
            // i is boxed to Integer, so this is List.contains(Object) matching by value. With 4
            // views and the list [0, 2], only views 0 and 2 get the block.
            if (exclusiveList.contains(i)) {
                block.accept(imageViews.get(i));
            }
        }
    }
}
