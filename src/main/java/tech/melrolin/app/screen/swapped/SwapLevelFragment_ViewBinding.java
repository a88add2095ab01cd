/*
 * Fills the fragment's six @BindView fields from its inflated view and sends Done clicks to
 * onDoneClick through a debouncing listener. unbind clears those fields and the listener, so the
 * fragment keeps no views once its view is gone. A second unbind throws.
 */
package tech.melrolin.app.screen.swapped;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import tech.melrolin.app.R;

public class SwapLevelFragment_ViewBinding implements Unbinder {
  private SwapLevelFragment target;

  private View view2131230841;

  @UiThread
  public SwapLevelFragment_ViewBinding(final SwapLevelFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type. The string
    // names the field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.sliderLevel = Utils.findRequiredViewAsType(source, R.id.sliderLevel, "field 'sliderLevel'", DiscreteSeekBar.class);
    target.imageViewOriginal = Utils.findRequiredViewAsType(source, R.id.imageViewOriginal, "field 'imageViewOriginal'", ImageView.class);
    target.groupProgress = Utils.findRequiredViewAsType(source, R.id.groupProgress, "field 'groupProgress'", Group.class);
    target.groupSlider = Utils.findRequiredViewAsType(source, R.id.groupSlider, "field 'groupSlider'", Group.class);
    // The Done button view is kept so unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.buttonDone, "method 'onDoneClick'");
    view2131230841 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets the fields be nulled after this.target is cleared, which blocks any
    // repeat unbind.
    SwapLevelFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.imageView = null;
    target.sliderLevel = null;
    target.imageViewOriginal = null;
    target.groupProgress = null;
    target.groupSlider = null;

    view2131230841.setOnClickListener(null);
    view2131230841 = null;
  }
}
