/*
 * Connects the dialog's OK and Cancel buttons to onButtonClick through debouncing click listeners.
 * It keeps both button views so that unbind can detach the listeners later. Binding happens on the
 * UI thread against the dialog's inflated view, and unbinding is allowed once.
 */
package tech.melrolin.app.screen.swapped;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tech.melrolin.app.R;

public class RateAppDialogFragment_ViewBinding implements Unbinder {
  private RateAppDialogFragment target;

  private View view2131230850;

  private View view2131230834;

  @UiThread
  public RateAppDialogFragment_ViewBinding(final RateAppDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source. The text names the bound method for
    // that error message.
    view = Utils.findRequiredView(source, R.id.buttonOk, "method 'onButtonClick'");
    view2131230850 = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap cannot call
    // onButtonClick twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonCancel, "method 'onButtonClick'");
    view2131230834 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first makes any second call to unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131230850.setOnClickListener(null);
    view2131230850 = null;
    view2131230834.setOnClickListener(null);
    view2131230834 = null;
  }
}
