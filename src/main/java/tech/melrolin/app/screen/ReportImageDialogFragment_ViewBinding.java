/*
 * Connects a ReportImageDialogFragment to its inflated layout. The constructor looks up each
 * required view by id, stores it in the fragment's fields, wires the send button to onSendClick,
 * and resolves the link color and the two URL strings. unbind reverses the view part by clearing
 * those fields and the click listener; it may run once per binding.
 */
package tech.melrolin.app.screen;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tech.melrolin.app.R;

public class ReportImageDialogFragment_ViewBinding implements Unbinder
{
    private ReportImageDialogFragment target;
    /**
     * Keeps the send button so unbind can still detach its listener after the fragment's field is
     * cleared.
     */
    private View view7f080088;

    @UiThread
    public ReportImageDialogFragment_ViewBinding(final ReportImageDialogFragment target, View source)
    {
        this.target = target;

        View view;
        // Required lookups throw, naming the field, if the id is missing or the view has a
        // different type.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.textFooter = Utils.findRequiredViewAsType(source, R.id.textFooter, "field 'textFooter'", TextView.class);
        target.groupReportReason = Utils.findRequiredViewAsType(source, R.id.groupReportReason, "field 'groupReportReason'", RadioGroup.class);
        view = Utils.findRequiredView(source, R.id.buttonSend, "field 'buttonSend' and method 'onSendClick'");
        target.buttonSend = view;
        view7f080088 = view;
        // DebouncingOnClickListener filters taps that arrive in quick succession, so a rapid
        // double tap reaches onSendClick once.
        view.setOnClickListener(new DebouncingOnClickListener()
            {
                @Override
                public void doClick(View p0)
                {
                    target.onSendClick();
                }
            });
        target.inputReason = Utils.findRequiredViewAsType(source, R.id.inputReason, "field 'inputReason'", EditText.class);
        target.containerReasons = Utils.findRequiredViewAsType(source, R.id.containerReasons, "field 'containerReasons'", NestedScrollView.class);
        Context context = source.getContext();
        Resources res = context.getResources();
        // The color and strings are resolved once, from the layout's context, and unbind leaves
        // them set.
        target.colorLink = ContextCompat.getColor(context, R.color.reflectBlueNew);
        target.privacyUrl = res.getString(R.string.url_privacy);
        target.termsUrl = res.getString(R.string.url_terms);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        ReportImageDialogFragment target = this.target;
        // A second unbind throws, so each binding must be unbound exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.textFooter = null;
        target.groupReportReason = null;
        target.buttonSend = null;
        target.inputReason = null;
        target.containerReasons = null;

        // Removing the listener drops the anonymous listener's reference to the fragment.
        view7f080088.setOnClickListener(null);
        view7f080088 = null;
    }
}
