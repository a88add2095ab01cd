/*
 * Wires a NewSubscriptionOptionsFragment22 to its inflated views. The constructor looks up each
 * required view by ID, assigns it to the fragment's fields, and attaches listeners that forward
 * clicks to onNextClick and onCloseClick. unbind undoes this by clearing the fields and listeners,
 * so the views no longer point back at the fragment.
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

public class NewSubscriptionOptionsFragment22_ViewBinding implements Unbinder {
	private NewSubscriptionOptionsFragment22 target;

	/**
	 * Keep the two clickable views so unbind can clear their listeners.
	 */
	private View view2131230858;
	private View view2131230994;

	/**
	 * Main-thread only; each lookup throws with the field name if source lacks the ID, so a
	 * missing view fails at bind time.
	 */
	@UiThread
	public NewSubscriptionOptionsFragment22_ViewBinding(final NewSubscriptionOptionsFragment22 target, View source) {
		this.target = target;

		View view;
		target.textSubscribe = Utils.findRequiredViewAsType(source, R.id.textSubscribe, "field 'textSubscribe'", TextView.class);
		target.textWith = Utils.findRequiredViewAsType(source, R.id.textWith, "field 'textWith'", TextView.class);
		target.textGet = Utils.findRequiredViewAsType(source, R.id.textGet, "field 'textGet'", TextView.class);
		target.textSubscription = Utils.findRequiredViewAsType(source, R.id.textSubscription, "field 'textSubscription'", TextView.class);
		target.textOptionsNote = Utils.findRequiredViewAsType(source, R.id.textOptionsNote, "field 'textOptionsNote'", TextView.class);
		// A single lookup supplies both the typed field and the view kept for listener removal.
		view = Utils.findRequiredView(source, R.id.buttonStartSwapping, "field 'buttonStartSwapping' and method 'onNextClick'");
		target.buttonStartSwapping = Utils.castView(view, R.id.buttonStartSwapping, "field 'buttonStartSwapping'", TextView.class);
		view2131230858 = view;
		// The debouncing listener drops repeat clicks until the current one has been processed, so
		// a fast double tap starts one purchase flow.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onNextClick();
			}
		});
		target.textPaymentNote = Utils.findRequiredViewAsType(source, R.id.textPaymentNote, "field 'textPaymentNote'", TextView.class);
		view = Utils.findRequiredView(source, R.id.iconClose, "field 'iconClose' and method 'onCloseClick'");
		target.iconClose = view;
		view2131230994 = view;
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
		NewSubscriptionOptionsFragment22 target = this.target;
		// A repeated unbind throws rather than passing silently.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.textSubscribe = null;
		target.textWith = null;
		target.textGet = null;
		target.textSubscription = null;
		target.textOptionsNote = null;
		target.buttonStartSwapping = null;
		target.textPaymentNote = null;
		target.iconClose = null;
		target.videoView = null;

		// Clearing the listeners releases the fragment reference held by the anonymous click
		// handlers.
		view2131230858.setOnClickListener(null);
		view2131230858 = null;
		view2131230994.setOnClickListener(null);
		view2131230994 = null;
	}
}
