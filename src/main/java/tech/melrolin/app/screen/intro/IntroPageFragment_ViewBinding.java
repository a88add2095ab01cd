/*
 * Fills IntroPageFragment's view fields from a root view and sends clicks on the start button to
 * onStartSwappingClick through a debouncing listener. The button view is also kept here, so unbind
 * can remove the listener after clearing the fragment's fields. unbind works once; a second call
 * throws.
 */
package tech.melrolin.app.screen.intro;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.github.florent37.shapeofview.ShapeOfView;

import tech.melrolin.app.R;

public class IntroPageFragment_ViewBinding implements Unbinder {
  private IntroPageFragment target;

  private View buttonStartSwappingView;

  @UiThread
  public IntroPageFragment_ViewBinding(IntroPageFragment target, View source) {
    this.target = target;

    target.imageSample = Utils.findRequiredViewAsType(source, R.id.imageSample, "field 'imageSample'", ImageView.class);
    target.textBody = Utils.findRequiredViewAsType(source, R.id.textBody, "field 'textBody'", TextView.class);
    View view;
    // One lookup serves both the field and the click method, so the error text for a missing id
    // names both.
    view = Utils.findRequiredView(source, R.id.buttonStartSwapping, "field 'buttonStartSwapping' and method 'onStartSwappingClick'");
    // castView checks that the found view is a TextView before assigning it.
    target.buttonStartSwapping = Utils.castView(view, R.id.buttonStartSwapping, "field 'buttonStartSwapping'", TextView.class);
    buttonStartSwappingView = view;
    // DebouncingOnClickListener ignores further clicks until the next frame, so a quick double tap
    // reaches onStartSwappingClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Uses the fragment captured when binding, not this.target, so it still refers to that
        // fragment after unbind nulls the field.
        target.onStartSwappingClick();
      }
    });
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.textTitle, "field 'textTitle'", TextView.class);
    target.shapeView = Utils.findRequiredViewAsType(source, R.id.shapeView, "field 'shapeView'", ShapeOfView.class);
    target.colorView = Utils.findRequiredView(source, R.id.colorView, "field 'colorView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroPageFragment target = this.target;
    // Clearing target first is what makes a repeated unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.imageSample = null;
    target.textBody = null;
    target.buttonStartSwapping = null;
    target.textTitle = null;
    target.shapeView = null;
    target.colorView = null;

    // Removing the listener releases the fragment reference it captured.
    buttonStartSwappingView.setOnClickListener(null);
    buttonStartSwappingView = null;
  }
}
