/*
 * Connects NewFaceSelectionFragment's view fields and click handlers to the views of its inflated
 * layout and undoes it all in unbind. Each required view is looked up by id and type, failing at
 * once if the layout lacks it. The image, gallery button and Done button get debouncing listeners
 * that call the fragment's handlers, and their references are kept so unbind can detach them. The
 * link color is read from resources once, at bind time.
 */
package tech.melrolin.app.screen.faceselection;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import tech.melrolin.app.R;

public class NewFaceSelectionFragment_ViewBinding implements Unbinder {
  private NewFaceSelectionFragment target;

  private View imageViewClickable;
  private View fabGalleryClickable;
  private View buttonDoneClickable;

  @UiThread
  public NewFaceSelectionFragment_ViewBinding(final NewFaceSelectionFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has another type; the text names the field in the
    // error message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerImages = Utils.findRequiredViewAsType(source, R.id.recyclerImages, "field 'recyclerImages'", RecyclerView.class);
    // Looked up untyped first because the same view is both a field and a click source, then cast
    // for the field.
    view = Utils.findRequiredView(source, R.id.imageView, "field 'imageView' and method 'onImageClick'");
    target.imageView = Utils.castView(view, R.id.imageView, "field 'imageView'", ImageView.class);
    imageViewClickable = view;
    // The debouncing listener drops a second click that arrives before it re-enables, so a double
    // tap triggers the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClick();
      }
    });
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.titleBar = Utils.findRequiredView(source, R.id.titleBar, "field 'titleBar'");
    view = Utils.findRequiredView(source, R.id.fabGallery, "field 'fabGallery' and method 'onGalleryClick'");
    target.fabGallery = view;
    fabGalleryClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGalleryClick();
      }
    });
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBarLayout.class);
    target.textEmpty = Utils.findRequiredViewAsType(source, R.id.textEmpty, "field 'textEmpty'", TextView.class);
    // Done has a handler but no field, so only its listener and its reference for unbind are kept.
    view = Utils.findRequiredView(source, R.id.buttonDone, "method 'onDoneClick'");
    buttonDoneClickable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClick();
      }
    });

    Context context = source.getContext();
    // Resolved with the source view's context, so the theme in use at binding time decides the
    // color.
    target.colorLink = ContextCompat.getColor(context, R.color.reflectBlueNew);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewFaceSelectionFragment target = this.target;
    // Binding can be undone once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view fields lets the destroyed view hierarchy be released while the fragment
    // itself lives on.
    target.toolbar = null;
    target.recyclerImages = null;
    target.imageView = null;
    target.tabLayout = null;
    target.titleBar = null;
    target.fabGallery = null;
    target.appBar = null;
    target.textEmpty = null;

    // Removing the listeners breaks the path from the views back to the fragment through the
    // anonymous listener classes.
    imageViewClickable.setOnClickListener(null);
    imageViewClickable = null;
    fabGalleryClickable.setOnClickListener(null);
    fabGalleryClickable = null;
    buttonDoneClickable.setOnClickListener(null);
    buttonDoneClickable = null;
  }
}
