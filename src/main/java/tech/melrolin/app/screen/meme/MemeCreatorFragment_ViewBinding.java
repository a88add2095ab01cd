/*
 * Connects a MemeCreatorFragment to its inflated view: the constructor looks up the toolbar and
 * image view, sets click listeners that call onImageClick and onDoneClick, and reads
 * text_size_meme_default in pixels. unbind reverses this by clearing the fragment's view fields
 * and removing both listeners. It can run only once.
 */
package tech.melrolin.app.screen.meme;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tech.melrolin.app.R;

public class MemeCreatorFragment_ViewBinding implements Unbinder {
  /**
   * Stays non-null until unbind, and also marks whether unbinding has already happened.
   */
  private MemeCreatorFragment target;

  /**
   * The Done button and the image view are kept so that unbind can remove their listeners.
   */
  private View view7f080079;

  private View view7f08012a;

  @UiThread
  public MemeCreatorFragment_ViewBinding(final MemeCreatorFragment target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // One required lookup serves both the imageView field and its click handler.
    view = Utils.findRequiredView(source, R.id.imageView, "field 'imageView' and method 'onImageClick'");
    target.imageView = Utils.castView(view, R.id.imageView, "field 'imageView'", ImageView.class);
    view7f08012a = view;
    // The debouncing listener ignores more clicks until it re-enables itself on the next
    // main-thread message.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonDone, "method 'onDoneClick'");
    view7f080079 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClick();
      }
    });

    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimensionPixelSize rounds the dimension to whole pixels.
    target.defaultMemeTextSize = res.getDimensionPixelSize(R.dimen.text_size_meme_default);
  }

  @Override
  @CallSuper
  public void unbind() {
    MemeCreatorFragment target = this.target;
    // A second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.imageView = null;

    // Removing the listeners means the views no longer hold the fragment.
    view7f08012a.setOnClickListener(null);
    view7f08012a = null;
    view7f080079.setOnClickListener(null);
    view7f080079 = null;
  }
}
