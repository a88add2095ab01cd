package tech.melrolin.app.util;

import android.view.View;

import butterknife.Setter;

/**
 * Setters for ButterKnife's ViewCollections.
 */
public class ViewFunctions {

    /**
     * Applies the same visibility value to every view; the index in the collection is ignored.
     */
    public static final Setter<View, Integer> VISIBILITY_SETTER =
            (view, visibility, index) -> view.setVisibility(visibility);
}
