/*
 * Connects NoFacesFoundDialogFragment's OK button to its onButtonClick handler and detaches it
 * again in unbind. The button is looked up as a required view, so binding fails with a named error
 * when the layout lacks it. Its reference is kept only for unbind, which clears the listener and
 * can run once.
 */
package tech.melrolin.app.screen.faceselection;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tech.melrolin.app.R;

public class NoFacesFoundDialogFragment_ViewBinding implements Unbinder {
  private NoFacesFoundDialogFragment target;

  private View okButtonClickable;

  @UiThread
  public NoFacesFoundDialogFragment_ViewBinding(final NoFacesFoundDialogFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no buttonOk; the text names the handler in the message.
    view = Utils.findRequiredView(source, R.id.buttonOk, "method 'onButtonClick'");
    okButtonClickable = view;
    // Debouncing keeps a quick double tap from calling the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on because the handler takes a View parameter.
        target.onButtonClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NoFacesFoundDialogFragment target = this.target;
    // A second unbind throws, because the target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the listener drops the button's reference to the dialog.
    okButtonClickable.setOnClickListener(null);
    okButtonClickable = null;
  }
}
