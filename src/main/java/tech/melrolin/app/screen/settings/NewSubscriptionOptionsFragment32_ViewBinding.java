/*
 * Binds a NewSubscriptionOptionsFragment32 to its inflated layout for ButterKnife. The constructor
 * finds every required view in the source, assigns the fragment's fields and sets debounced click
 * listeners that forward to onNextClick and onCloseClick. unbind undoes all of it, clearing fields
 * and listeners, and fails if called twice.
 */
package tech.melrolin.app.screen.settings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tech.melrolin.app.R;
import tech.melrolin.app.util.TextureVideoView;

public class NewSubscriptionOptionsFragment32_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null value means the bindings are already cleared.
   */
  private NewSubscriptionOptionsFragment32 target;

  /**
   * Held so unbind can detach the purchase button's listener.
   */
  private View view7f08008a;

  /**
   * Held so unbind can detach the close icon's listener.
   */
  private View view7f080112;

  @UiThread
  public NewSubscriptionOptionsFragment32_ViewBinding(NewSubscriptionOptionsFragment32 target,
      View source) {
    this.target = target;

    View view;
    target.textSubscribe = Utils.findRequiredViewAsType(source, R.id.textSubscribe, "field 'textSubscribe'", TextView.class);
    target.textAdvantage1 = Utils.findRequiredViewAsType(source, R.id.textAdvantage1, "field 'textAdvantage1'", TextView.class);
    target.textAdvantage2 = Utils.findRequiredViewAsType(source, R.id.textAdvantage2, "field 'textAdvantage2'", TextView.class);
    target.textAdvantage3 = Utils.findRequiredViewAsType(source, R.id.textAdvantage3, "field 'textAdvantage3'", TextView.class);
    target.textGet = Utils.findRequiredViewAsType(source, R.id.textGet, "field 'textGet'", TextView.class);
    target.textSubscription = Utils.findRequiredViewAsType(source, R.id.textSubscription, "field 'textSubscription'", TextView.class);
    target.textOptionsNote = Utils.findRequiredViewAsType(source, R.id.textOptionsNote, "field 'textOptionsNote'", TextView.class);
    // Found once as a View, then cast into the field, kept for unbind and given the listener. The
    // description string names the field and method in the error thrown if the id is absent.
    view = Utils.findRequiredView(source, R.id.buttonStartSwapping, "field 'buttonStartSwapping' and method 'onNextClick'");
    target.buttonStartSwapping = Utils.castView(view, R.id.buttonStartSwapping, "field 'buttonStartSwapping'", TextView.class);
    view7f08008a = view;
    // Debounced, so taps in quick succession reach onNextClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
    target.textPaymentNote = Utils.findRequiredViewAsType(source, R.id.textPaymentNote, "field 'textPaymentNote'", TextView.class);
    // The close icon is kept as a plain View, so it needs no cast before onCloseClick is wired.
    view = Utils.findRequiredView(source, R.id.iconClose, "field 'iconClose' and method 'onCloseClick'");
    target.iconClose = view;
    view7f080112 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", TextureVideoView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewSubscriptionOptionsFragment32 target = this.target;
    // Throws on a repeat call, since the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textSubscribe = null;
    target.textAdvantage1 = null;
    target.textAdvantage2 = null;
    target.textAdvantage3 = null;
    target.textGet = null;
    target.textSubscription = null;
    target.textOptionsNote = null;
    target.buttonStartSwapping = null;
    target.textPaymentNote = null;
    target.iconClose = null;
    target.videoView = null;

    // Clearing the listeners drops the views' hold on the anonymous listeners that reference the
    // fragment.
    view7f08008a.setOnClickListener(null);
    view7f08008a = null;
    view7f080112.setOnClickListener(null);
    view7f080112 = null;
  }
}
