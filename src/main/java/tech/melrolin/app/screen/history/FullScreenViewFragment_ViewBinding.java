/*
 * Binds FullScreenViewFragment's annotated fields. It finds the toolbar and image view in the
 * given root view, failing if either is missing or of the wrong type, and resolves the red colour
 * from the root view's context.
 */
package tech.melrolin.app.screen.history;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.melrolin.app.R;

public class FullScreenViewFragment_ViewBinding implements Unbinder {

    private FullScreenViewFragment target;

    public FullScreenViewFragment_ViewBinding(FullScreenViewFragment target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'",
                Toolbar.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'",
                ImageView.class);
        target.colorRed = ContextCompat.getColor(source.getContext(), R.color.reflectRed);
    }

    /**
     * Clears only the view references; the colour int stays set. A second call throws because
     * target is already null.
     */
    @Override
    public void unbind() {
        FullScreenViewFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.imageView = null;
    }
}
