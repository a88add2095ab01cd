/*
 * Subclasses the library's search view, keeping only the constructor that layout inflation calls
 * with XML attributes.
 */
package tech.melrolin.app.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's search bar.
 */
public class FloatingSearchView extends com.arlib.floatingsearchview.FloatingSearchView {

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
