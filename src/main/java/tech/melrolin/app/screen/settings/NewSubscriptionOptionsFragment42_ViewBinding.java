/*
 * Binds NewSubscriptionOptionsFragment42's layout to its annotated fields and wires the start
 * button and close icon to onNextClick and onCloseClick. The constructor performs every lookup and
 * listener setup at once. unbind reverses it and may run only once per binding. The clickable
 * views are held here as well, because the fragment's references are cleared before the listeners
 * are removed.
 */
package tech.melrolin.app.screen.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tech.melrolin.app.R;

public class NewSubscriptionOptionsFragment42_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a repeated unbind call finds null and throws.
   */
  private NewSubscriptionOptionsFragment42 target;

  private View view7f08008a;

  private View view7f080112;

  public NewSubscriptionOptionsFragment42_ViewBinding(
      final NewSubscriptionOptionsFragment42 target, View source) {
    this.target = target;

    View view;
    // The lookups throw right away when an id is missing from source or has the wrong view type.
    // They run in this order, so the first missing view is the one reported.
    target.textGetShort = Utils.findRequiredViewAsType(source, R.id.textGetShort, "field 'textGetShort'", TextView.class);
    target.textAdvantage1 = Utils.findRequiredViewAsType(source, R.id.textAdvantage1, "field 'textAdvantage1'", TextView.class);
    target.textAdvantage2 = Utils.findRequiredViewAsType(source, R.id.textAdvantage2, "field 'textAdvantage2'", TextView.class);
    target.textAdvantage3 = Utils.findRequiredViewAsType(source, R.id.textAdvantage3, "field 'textAdvantage3'", TextView.class);
    target.textGet = Utils.findRequiredViewAsType(source, R.id.textGet, "field 'textGet'", TextView.class);
    target.textSubscription = Utils.findRequiredViewAsType(source, R.id.textSubscription, "field 'textSubscription'", TextView.class);
    target.textOptionsNote = Utils.findRequiredViewAsType(source, R.id.textOptionsNote, "field 'textOptionsNote'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buttonStartSwapping, "field 'buttonStartSwapping' and method 'onNextClick'");
    target.buttonStartSwapping = Utils.castView(view, R.id.buttonStartSwapping, "field 'buttonStartSwapping'", TextView.class);
    view7f08008a = view;
    // The debouncing listener drops a click that follows another one too quickly, so a repeated
    // tap cannot start the purchase flow twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
    target.textPaymentNote = Utils.findRequiredViewAsType(source, R.id.textPaymentNote, "field 'textPaymentNote'", TextView.class);
    // iconClose is bound as a plain View because the fragment only needs it for clicks and insets,
    // not for text.
    view = Utils.findRequiredView(source, R.id.iconClose, "field 'iconClose' and method 'onCloseClick'");
    target.iconClose = view;
    view7f080112 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
  }

  @Override
  public void unbind() {
    NewSubscriptionOptionsFragment42 target = this.target;
    // Calling unbind twice is a usage error and is reported at once, rather than silently clearing
    // already-null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textGetShort = null;
    target.textAdvantage1 = null;
    target.textAdvantage2 = null;
    target.textAdvantage3 = null;
    target.textGet = null;
    target.textSubscription = null;
    target.textOptionsNote = null;
    target.buttonStartSwapping = null;
    target.textPaymentNote = null;
    target.iconClose = null;

    // The kept references are needed here, since target.buttonStartSwapping and target.iconClose
    // were nulled above.
    view7f08008a.setOnClickListener(null);
    view7f08008a = null;
    view7f080112.setOnClickListener(null);
    view7f080112 = null;
  }
}
