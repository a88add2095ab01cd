/*
 * An overlay for the image viewer that inflates a toolbar layout and its image menu. It forwards
 * every menu click to an optional listener, including the navigation button's click. updateMenu
 * switches which actions appear, depending on whether the image is local or remote.
 */
package tech.melrolin.app.screen;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import tech.melrolin.app.R;

public class ImageOverlayView extends FrameLayout implements Toolbar.OnMenuItemClickListener {

    private Toolbar.OnMenuItemClickListener menuItemClickListener;
    Toolbar toolbar;

    public ImageOverlayView(Context context) {
        super(context);

        init(context, null);
    }

    public ImageOverlayView(Context context, @Nullable Toolbar.OnMenuItemClickListener menuItemClickListener) {
        super(context);

        init(context, menuItemClickListener);
    }

    private void init(Context context, @Nullable Toolbar.OnMenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;

        inflate(context, R.layout.layout_image_overlay, this);
        toolbar = findViewById(R.id.toolbar);
        // The navigation button reports a null item, which the listener can treat as a request to
        // close.
        toolbar.setNavigationOnClickListener(view -> onMenuItemClick(null));
        toolbar.inflateMenu(R.menu.menu_image);
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Without a listener, every click is reported as unhandled (false).
        return (menuItemClickListener != null) && menuItemClickListener.onMenuItemClick(menuItem);
    }

    public void updateMenu(boolean isLocalImage) {
        // Remove and download show only for local images, and report only for remote ones.
        toolbar.getMenu().findItem(R.id.actionRemove).setVisible(isLocalImage);
        toolbar.getMenu().findItem(R.id.actionDownload).setVisible(isLocalImage);
        toolbar.getMenu().findItem(R.id.actionReport).setVisible(!isLocalImage);
    }
}
