/*
 * Connects a TestSwapLevelFragment to its layout: the constructor fills five view fields by id,
 * failing with the quoted name if an id is missing, and routes debounced clicks on buttonDone to
 * onDoneClick. unbind clears those fields and the click listener, and throws if it is called a
 * second time.
 */
package tech.melrolin.app.screen.swapped;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import tech.melrolin.app.R;

public class TestSwapLevelFragment_ViewBinding implements Unbinder {
  private TestSwapLevelFragment target;

  /**
   * Kept only so unbind can remove the click listener, since the fragment has no field for the
   * Done button.
   */
  private View viewButtonDone;

  public TestSwapLevelFragment_ViewBinding(final TestSwapLevelFragment target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.sliderLevel = Utils.findRequiredViewAsType(source, R.id.sliderLevel, "field 'sliderLevel'", DiscreteSeekBar.class);
    target.imageViewOriginal = Utils.findRequiredViewAsType(source, R.id.imageViewOriginal, "field 'imageViewOriginal'", ImageView.class);
    target.groupProgress = Utils.findRequiredViewAsType(source, R.id.groupProgress, "field 'groupProgress'", Group.class);
    view = Utils.findRequiredView(source, R.id.buttonDone, "method 'onDoneClick'");
    viewButtonDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoneClick();
      }
    });
  }

  @Override
  public void unbind() {
    TestSwapLevelFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.imageView = null;
    target.sliderLevel = null;
    target.imageViewOriginal = null;
    target.groupProgress = null;

    // Dropping the listener releases the anonymous object that captures the fragment.
    viewButtonDone.setOnClickListener(null);
    viewButtonDone = null;
  }
}
