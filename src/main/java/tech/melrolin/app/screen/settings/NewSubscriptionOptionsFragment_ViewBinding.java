/*
 * Binds NewSubscriptionOptionsFragment's layout to its fields: two option cards, title and option
 * texts, a note, the start button, the payment note, the close icon and a video view. Four of
 * these views get click listeners that forward to the fragment's handlers, and references to those
 * four are kept here. unbind clears every field and then detaches the four listeners through the
 * kept references. A second unbind throws.
 */
package tech.melrolin.app.screen.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tech.melrolin.app.R;
import tech.melrolin.app.util.TextureVideoView;

public class NewSubscriptionOptionsFragment_ViewBinding implements Unbinder {
  private NewSubscriptionOptionsFragment target;

  /**
   * This field and the three below hold the clickable views, so that unbind can remove their
   * listeners after the fragment's fields are gone.
   */
  private View view7f0800fd;

  private View view7f0800fe;

  private View view7f08008a;

  private View view7f080112;

  public NewSubscriptionOptionsFragment_ViewBinding(final NewSubscriptionOptionsFragment target,
      View source) {
    this.target = target;

    View view;
    // Both option cards call the same onOptionCardClick and pass the clicked view. That view is
    // the only thing that distinguishes the two calls.
    view = Utils.findRequiredView(source, R.id.groupOption1, "field 'groupOption1' and method 'onOptionCardClick'");
    target.groupOption1 = view;
    view7f0800fd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionCardClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.groupOption2, "field 'groupOption2' and method 'onOptionCardClick'");
    target.groupOption2 = view;
    view7f0800fe = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionCardClick(p0);
      }
    });
    // Each required lookup fails at once if the id is missing from source or has a different view
    // type, so layout changes show up as soon as the screen is bound.
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.textTitle, "field 'textTitle'", TextView.class);
    target.textSubtitle = Utils.findRequiredViewAsType(source, R.id.textSubtitle, "field 'textSubtitle'", TextView.class);
    target.textOption1Line1 = Utils.findRequiredViewAsType(source, R.id.textOption1Line1, "field 'textOption1Line1'", TextView.class);
    target.textOption1Line2 = Utils.findRequiredViewAsType(source, R.id.textOption1Line2, "field 'textOption1Line2'", TextView.class);
    target.textOption2Line1 = Utils.findRequiredViewAsType(source, R.id.textOption2Line1, "field 'textOption2Line1'", TextView.class);
    target.textOption2Line2 = Utils.findRequiredViewAsType(source, R.id.textOption2Line2, "field 'textOption2Line2'", TextView.class);
    target.textOption2Line3 = Utils.findRequiredViewAsType(source, R.id.textOption2Line3, "field 'textOption2Line3'", TextView.class);
    target.textOption2Line4 = Utils.findRequiredViewAsType(source, R.id.textOption2Line4, "field 'textOption2Line4'", TextView.class);
    target.textOptionsNote = Utils.findRequiredViewAsType(source, R.id.textOptionsNote, "field 'textOptionsNote'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buttonStartSwapping, "field 'buttonStartSwapping' and method 'onNextClick'");
    target.buttonStartSwapping = Utils.castView(view, R.id.buttonStartSwapping, "field 'buttonStartSwapping'", TextView.class);
    view7f08008a = view;
    // The debouncing listener swallows a click that comes right after a previous one, so two quick
    // taps on the start button produce one onNextClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
    target.textPaymentNote = Utils.findRequiredViewAsType(source, R.id.textPaymentNote, "field 'textPaymentNote'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iconClose, "field 'iconClose' and method 'onCloseClick'");
    target.iconClose = view;
    view7f080112 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    // The video view is found as the project's TextureVideoView. A view of any other class at this
    // id makes the lookup fail instead of causing a cast error later.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", TextureVideoView.class);
  }

  @Override
  public void unbind() {
    NewSubscriptionOptionsFragment target = this.target;
    // The target is read into a local and this.target is nulled first, so a repeated unbind is
    // rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupOption1 = null;
    target.groupOption2 = null;
    target.textTitle = null;
    target.textSubtitle = null;
    target.textOption1Line1 = null;
    target.textOption1Line2 = null;
    target.textOption2Line1 = null;
    target.textOption2Line2 = null;
    target.textOption2Line3 = null;
    target.textOption2Line4 = null;
    target.textOptionsNote = null;
    target.buttonStartSwapping = null;
    target.textPaymentNote = null;
    target.iconClose = null;
    target.videoView = null;

    // Each listener is removed before its reference is dropped, so the views no longer call into a
    // fragment whose fields are now null.
    view7f0800fd.setOnClickListener(null);
    view7f0800fd = null;
    view7f0800fe.setOnClickListener(null);
    view7f0800fe = null;
    view7f08008a.setOnClickListener(null);
    view7f08008a = null;
    view7f080112.setOnClickListener(null);
    view7f080112 = null;
  }
}
