/*
 * Shows a one-time consent dialog on first launch, then opens MainActivity. ButterKnife fills the
 * link color and the two URLs before anything else runs. The dialog's message and checkbox labels
 * have their underlined ranges turned into clickable LinkSpans that open the privacy or terms URL.
 * Continue stays disabled until both checkboxes are ticked. Pressing it dismisses the dialog,
 * which saves a preference flag so later launches go straight to MainActivity.
 */
package tech.melrolin.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.text.style.WrapTogetherSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.ButterKnife;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Objects;

import tech.melrolin.app.util.ContentUtils;

public class SplashActivity extends AppCompatActivity {

    /**
     * Preference key for the flag that the dialog's dismiss listener sets, so the dialog is
     * skipped on later launches.
     */
    private static final String KEY_GDPR_DIALOG_DISMISSED = "gdprDialogDismissed";

    /**
     * Color applied to every LinkSpan in the dialog.
     */
    @BindColor(R.color.reflectBlueNew) int colorLink;

    @BindString(R.string.url_privacy) String privacyUrl;
    @BindString(R.string.url_terms) String termsUrl;

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before showGdprDialog, because LinkSpan reads colorLink, privacyUrl and
        // termsUrl that this call fills in.
        ButterKnife.bind(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to false, so a fresh install or cleared app data shows the dialog.
        if (!preferences.getBoolean(KEY_GDPR_DIALOG_DISMISSED, false)) {
            showGdprDialog();
        } else {
            proceed();
        }
    }

    private void showGdprDialog() {
        // The dialog is not cancelable, so Back or an outside tap cannot close it. The flag is
        // written in the dismiss listener rather than in the button handler.
        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setView(R.layout.layout_gdpr)
                .setCancelable(false)
                .setOnDismissListener(dialogInterface -> {
                    preferences.edit().putBoolean(KEY_GDPR_DIALOG_DISMISSED, true).apply();
                }).show();

        // Dismiss comes before proceed, so the dismiss listener stores the flag before the
        // activity finishes.
        dialog.findViewById(R.id.buttonContinue).setOnClickListener(view -> {
            dialog.dismiss();
            proceed();
        });
        TextView textMessage = dialog.findViewById(R.id.textMessage);
        textMessage.setMovementMethod(LinkMovementMethod.getInstance());
        // getText keeps the styling spans of the string resource, and the underlined ranges mark
        // where the links go. The message needs at least two UnderlineSpans or indexing throws
        // ArrayIndexOutOfBoundsException.
        SpannableStringBuilder ssb = new SpannableStringBuilder(getText(R.string.gdpr_message));
        UnderlineSpan[] urlSpans = ssb.getSpans(0, ssb.length(), UnderlineSpan.class);
        int start = ssb.getSpanStart(urlSpans[0]);
        int end = ssb.getSpanEnd(urlSpans[0]);
        // Each underline span is removed and replaced by a LinkSpan over the same range. LinkSpan
        // draws its own underline in colorLink.
        ssb.removeSpan(urlSpans[0]);
        // The first underline span found becomes the terms link (textId 1).
        ssb.setSpan(new LinkSpan(1, colorLink), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = ssb.getSpanStart(urlSpans[1]);
        end = ssb.getSpanEnd(urlSpans[1]);
        ssb.removeSpan(urlSpans[1]);
        // The second underline span found becomes the privacy link (textId 0).
        ssb.setSpan(new LinkSpan(0, colorLink), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textMessage.setText(ssb);

        // requireNonNull fails at once with a NullPointerException if the layout lacks one of
        // these ids.
        View buttonContinue = Objects.requireNonNull(dialog.findViewById(R.id.buttonContinue));
        CheckBox checkPrivacy = Objects.requireNonNull(dialog.findViewById(R.id.checkPrivacy));
        TextView textCheckPrivacy = Objects.requireNonNull(dialog.findViewById(R.id.textCheckPrivacy));
        CheckBox checkTerms = Objects.requireNonNull(dialog.findViewById(R.id.checkTerms));
        TextView textCheckTerms = Objects.requireNonNull(dialog.findViewById(R.id.textCheckTerms));
        CompoundButton.OnCheckedChangeListener checkedChangeListener = (compoundButton, b) -> {
            boolean enableButton = checkPrivacy.isChecked() && checkTerms.isChecked();
            buttonContinue.setEnabled(enableButton);
            // A disabled button is drawn at a third of full opacity.
            buttonContinue.setAlpha(enableButton ? 1f : 0.33f);
        };
        // Run once by hand so the button matches the checkboxes' starting state before any tap.
        checkedChangeListener.onCheckedChanged(null,false);
        textCheckPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        // The privacy label takes the first underline span of its text and links it to the privacy
        // URL (textId 0).
        ssb = new SpannableStringBuilder(getText(R.string.gdpr_check_privacy_text));
        UnderlineSpan urlSpan = ssb.getSpans(0, ssb.length(), UnderlineSpan.class)[0];
        start = ssb.getSpanStart(urlSpan);
        end = ssb.getSpanEnd(urlSpan);
        ssb.removeSpan(urlSpan);
        ssb.setSpan(new LinkSpan(0, colorLink), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textCheckPrivacy.setText(ssb);
        checkPrivacy.setOnCheckedChangeListener(checkedChangeListener);
        textCheckTerms.setMovementMethod(LinkMovementMethod.getInstance());
        // The terms label does the same, linking to the terms URL (textId 1).
        ssb = new SpannableStringBuilder(getText(R.string.gdpr_check_terms_text));
        urlSpan = ssb.getSpans(0, ssb.length(), UnderlineSpan.class)[0];
        start = ssb.getSpanStart(urlSpan);
        end = ssb.getSpanEnd(urlSpan);
        ssb.removeSpan(urlSpan);
        ssb.setSpan(new LinkSpan(1, colorLink), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textCheckTerms.setText(ssb);
        checkTerms.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Non-static inner class, so onClick can read the activity's privacyUrl and termsUrl.
     * WrapTogetherSpan marks the linked text as a unit for line wrapping.
     */
    class LinkSpan extends ClickableSpan implements WrapTogetherSpan {

        // 0 opens the privacy policy, any other value the terms
        private int textId;
        private int color;

        public LinkSpan(int textId, int color) {
            this.textId = textId;
            this.color = color;
        }

        @Override
        public void onClick(@NonNull View view) {
            // Cancels pending input events on the TextView, so the tap on the link is not also
            // handled as a click or long click on the view.
            view.cancelPendingInputEvents();
            if (textId == 0) {
                ContentUtils.openBrowser(view.getContext(), privacyUrl);
            } else {
                ContentUtils.openBrowser(view.getContext(), termsUrl);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Replaces the default link style with an underline in the bound color.
            ds.setUnderlineText(true);
            ds.setColor(color);

        }
    }

    /**
     * finish removes the splash screen from the back stack, so Back from MainActivity does not
     * return here.
     */
    private void proceed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
