/*
 * Wires SettingsFragment to its views. The constructor finds the required views by id, stores them
 * in the fragment's fields, sets debounced click listeners that call the fragment's handlers, and
 * loads a drawable and strings into the fragment. unbind reverses the view part once; a second
 * call throws. The fragment's bound fields must stay non-private so this class can assign them.
 */
package tech.melrolin.app.screen.settings;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tech.melrolin.app.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  /**
   * These click views are kept here so unbind can remove their listeners. Privacy, terms, feedback
   * and intro have no field in the fragment at all.
   */
  private View viewButtonPrivacy;

  private View viewButtonTerms;

  private View viewButtonFeedback;

  private View viewButtonBuyPro;

  private View viewButtonIntro;

  @UiThread
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    // Throws when the id is missing from the layout; the description string names the field or
    // method in that error.
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.textTitle, "field 'textTitle'", TextView.class);
    target.textVersion = Utils.findRequiredViewAsType(source, R.id.textVersion, "field 'textVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buttonBuyPro, "field 'buttonBuyPro' and method 'onBuyProClick'");
    target.buttonBuyPro = view;
    viewButtonBuyPro = view;
    // DebouncingOnClickListener drops a click that comes too soon after the previous one, so a
    // double tap calls onBuyProClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBuyProClick();
      }
    });
    target.sectionThanks = Utils.findRequiredView(source, R.id.sectionThanks, "field 'sectionThanks'");
    // Privacy and terms share navigateToWebPage and pass in the clicked view, so the handler must
    // tell them apart by that view.
    view = Utils.findRequiredView(source, R.id.buttonPrivacy, "method 'navigateToWebPage'");
    viewButtonPrivacy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigateToWebPage(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonTerms, "method 'navigateToWebPage'");
    viewButtonTerms = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigateToWebPage(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonFeedback, "method 'onFeedbackClick'");
    viewButtonFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedbackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonIntro, "method 'onRestartIntroClick'");
    viewButtonIntro = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRestartIntroClick();
      }
    });

    // Resources are read once at bind time; a later configuration change does not update these
    // values in the fragment.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.proCardBackgroundDrawable = ContextCompat.getDrawable(context, R.drawable.background_section_pro);
    target.emailAddr = res.getString(R.string.email_feedback_address);
    target.emailSubj = res.getString(R.string.email_feedback_subject);
    target.privacyUrl = res.getString(R.string.url_privacy);
    target.termsUrl = res.getString(R.string.url_terms);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsFragment target = this.target;
    // Guards against a second unbind, which would otherwise hit the cleared view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are cleared; the drawable and string fields keep their values.
    target.textTitle = null;
    target.textVersion = null;
    target.buttonBuyPro = null;
    target.sectionThanks = null;

    // Each listener is removed as well as its reference dropped, because the listeners hold the
    // fragment through target.
    viewButtonBuyPro.setOnClickListener(null);
    viewButtonBuyPro = null;
    viewButtonPrivacy.setOnClickListener(null);
    viewButtonPrivacy = null;
    viewButtonTerms.setOnClickListener(null);
    viewButtonTerms = null;
    viewButtonFeedback.setOnClickListener(null);
    viewButtonFeedback = null;
    viewButtonIntro.setOnClickListener(null);
    viewButtonIntro = null;
  }
}
