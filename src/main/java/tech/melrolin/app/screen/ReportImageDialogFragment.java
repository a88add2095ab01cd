/*
 * Shows a full-screen dialog where the user picks a reason for reporting an image and sends it
 * through the activity-scoped CommonStateViewModel. The image id, report kind and search query
 * come in as fragment arguments from newInstance, are read in onCreate and are passed unchanged to
 * submitReport. Views are bound in onCreateView and unbound in onDestroyView. onActivityCreated
 * wires the toolbar, the footer link and the radio group, whose selection drives both the send
 * button and the free-text reason field. The footer link uses the inner LinkSpan, which reads the
 * URL fields bound alongside the views.
 */
package tech.melrolin.app.screen;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import tech.melrolin.app.CommonStateViewModel;
import tech.melrolin.app.R;
import tech.melrolin.app.util.ContentUtils;

public class ReportImageDialogFragment extends AppCompatDialogFragment
{
    /**
     * These Bundle keys are shared by newInstance and onCreate, so changing one side alone leaves
     * the matching field null.
     */
    private static final String ARG_IMAGE_ID = "imageId";
    private static final String ARG_REPORT_KIND = "reportKind";
    private static final String ARG_SEARCH_QUERY = "searchQuery";
    /**
     * This comes from the activity's ViewModelStore, so the report is submitted on an instance
     * shared with the activity and its other fragments rather than one that ends with this dialog.
     */
    private CommonStateViewModel commonStateViewModel;
    /**
     * Starts as the no-op unbinder so onDestroyView can call unbind even if onCreateView never
     * bound the views.
     */
    private Unbinder unbinder = Unbinder.EMPTY;
    private String imageId;
    private String reportKind;
    private String searchQuery;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.textFooter) TextView textFooter;
    @BindView(R.id.groupReportReason) RadioGroup groupReportReason;
    @BindView(R.id.buttonSend) View buttonSend;
    @BindView(R.id.inputReason) EditText inputReason;
    @BindView(R.id.containerReasons) NestedScrollView containerReasons;
    @BindColor(R.color.reflectBlueNew) int colorLink;
    @BindString(R.string.url_privacy) String privacyUrl;
    @BindString(R.string.url_terms) String termsUrl;

    /**
     * Use this instead of the constructor, because the values go into the arguments bundle, which
     * the fragment framework restores when it recreates the fragment. Any of the three values may
     * be null, and onCreate then stores null.
     */
    public static ReportImageDialogFragment newInstance(String imageId, String reportKind, String searchQuery)
    {
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_ID, imageId);
        args.putString(ARG_REPORT_KIND, reportKind);
        args.putString(ARG_SEARCH_QUERY, searchQuery);
        ReportImageDialogFragment fragment = new ReportImageDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        // Called before super.onCreate so the frameless full-screen style is in place before the
        // dialog is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullscreenDialog);
        super.onCreate(savedInstanceState);

        commonStateViewModel = ViewModelProviders.of(requireActivity()).get(CommonStateViewModel.class);

        // Without arguments all three fields stay null and are still passed to submitReport.
        if (getArguments() != null) {
            imageId = getArguments().getString(ARG_IMAGE_ID);
            reportKind = getArguments().getString(ARG_REPORT_KIND);
            searchQuery = getArguments().getString(ARG_SEARCH_QUERY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.layout_report_image, container, false);

        // Fills the bound fields from this inflated view, and keeps the returned unbinder so
        // onDestroyView can clear them.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The navigation icon closes the dialog without submitting anything.
        toolbar.setNavigationOnClickListener(v -> dismiss());

        // Needed so that the link span in the footer receives clicks
        textFooter.setMovementMethod(LinkMovementMethod.getInstance());

        // The footer text marks its link with an underline in the resource. Replace that underline with our own
        // ClickableSpan that opens the terms of service.
        SpannableStringBuilder footerText = new SpannableStringBuilder(getText(R.string.report_footer_terms_text));
        // Only the first underlined range becomes the link, and the resource must contain at least
        // one, because an empty span array cannot be indexed here.
        UnderlineSpan span = footerText.getSpans(0, footerText.length(), UnderlineSpan.class)[0];
        int spanStart = footerText.getSpanStart(span);
        int spanEnd = footerText.getSpanEnd(span);
        footerText.removeSpan(span);
        // Text id 1 selects the terms URL in LinkSpan.onClick, and SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge outside the link.
        footerText.setSpan(new LinkSpan(1, colorLink), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textFooter.setText(footerText);

        // Sets the initial state once, since the listener below fires only on later changes.
        updateSendButtonState();
        updateInputReasonState();

        groupReportReason.setOnCheckedChangeListener((group, checkedId) -> {
            updateSendButtonState();
            updateInputReasonState();
        });
    }

    private void updateSendButtonState()
    {
        // Send stays disabled, and is drawn at one third opacity, until some reason is checked;
        // NO_ID means none is checked.
        boolean canSend = groupReportReason.getCheckedRadioButtonId() != View.NO_ID;
        buttonSend.setEnabled(canSend);
        buttonSend.setAlpha(canSend ? 1f : 0.33f);
    }

    private void updateInputReasonState()
    {
        // Only the reportOption9 button reveals the free-text field, and choosing any other button
        // hides it again.
        boolean shouldShowReasons = groupReportReason.getCheckedRadioButtonId() == R.id.reportOption9;
        inputReason.setVisibility(shouldShowReasons ? View.VISIBLE : View.GONE);

        // If we are showing the entry of the other reason, scroll down so that the entry is visible.
        if (shouldShowReasons) {
            // Posted so the scroll runs after the layout pass that measures the newly visible
            // field; the null check covers the view being unbound before the posted task runs.
            containerReasons.post(() -> {
                if (containerReasons != null) {
                    containerReasons.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Clears the bound views so the fragment does not hold a destroyed view hierarchy; the
        // next onCreateView binds them again.
        unbinder.unbind();
    }

    @OnClick(R.id.buttonSend)
    void onSendClick()
    {
        // Send is enabled only while a button is checked, so this id names a real view. Each radio
        // button's tag must hold its reason code as a String for the cast to succeed.
        int reportReasonId = groupReportReason.getCheckedRadioButtonId();
        TextView reportReasonView = requireView().findViewById(reportReasonId);
        String reasonCode = (String)reportReasonView.getTag();

        // Free text is sent only for reportOption9 and only when it is non-empty. It is trimmed,
        // so "  spam  " becomes "spam" and whitespace-only input becomes an empty string rather
        // than null.
        String reason = null;
        if (reportReasonId == R.id.reportOption9 && !TextUtils.isEmpty(inputReason.getText())) {
            reason = inputReason.getText().toString().trim();
        }

        // Hands everything to the shared view model and closes the dialog at once, without waiting
        // for a result.
        commonStateViewModel.submitReport(reportKind, reasonCode, imageId, reason, searchQuery);
        dismiss();
    }

    /**
     * A non-static inner class, so onClick can read the fragment's bound privacyUrl and termsUrl.
     */
    class LinkSpan extends ClickableSpan
    {
        private int textId;
        private int color;

        public LinkSpan(int textId, int color)
        {
            this.textId = textId;
            this.color = color;
        }

        @Override
        public void onClick(View widget)
        {
            // Stops the TextView from also handling this touch as its own click or long press.
            widget.cancelPendingInputEvents();

            // 0 opens the privacy policy, anything else the terms of service
            if (textId == 0) {
                ContentUtils.openBrowser(widget.getContext(), privacyUrl);
            }
            else {
                ContentUtils.openBrowser(widget.getContext(), termsUrl);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint textPaint)
        {
            // Sets the underline and color explicitly without calling super, so the link does not
            // use the default link style.
            textPaint.setUnderlineText(true);
            textPaint.setColor(color);
        }
    }
}
