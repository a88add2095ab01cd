/*
 * Covers the face search screen: who may open it, the sample query and its result, blocked and
 * failed searches, and the report icon. Each test enters through startAndFocusSearch, which waits
 * for pro state before focusing the search field. Queries run through search(), which other tests
 * reuse. Tests that need search grant a weekly subscription first; the test without one gets the
 * paywall instead.
 */
package tech.melrolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tech.melrolin.app.screen.ReportImageDialogFragment;
import tech.melrolin.app.screen.facesearch.FaceSearchFragment;
import tech.melrolin.app.screen.faceselection.FaceSelectionFragment;
import tech.melrolin.app.screen.settings.NewSubscriptionOptionsFragment;

public class FaceSearchTest extends AppTest {

    private static MainActivity startAndFocusSearch() {
        introCompleted();
        MainActivity activity = startMain().get();
        CommonStateViewModel state = ViewModelProviders.of(activity).get(CommonStateViewModel.class);
        // Focusing the field is what decides between search and the paywall, so pro state must be
        // known first.
        waitFor(() -> state.getProSubscriptionIsActive().getValue() != null);
        current(activity).requireView().findViewById(R.id.editSearch).requestFocus();
        idle();
        return activity;
    }

    static void search(Fragment search, String query) {
        // The search view's text field is taken as child 1 of its layout, so every query here
        // depends on that child order.
        EditText input = (EditText) ((android.view.ViewGroup) search.requireView().findViewById(R.id.floating_search_view)).getChildAt(1);
        input.setText(query);
        // Sends the keyboard's search action, just as pressing its search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    @Test
    public void searchFieldOpensThePaywallForAUserWhoIsNotPro() {
        MainActivity activity = startAndFocusSearch();
        // Without a purchase, focusing search replaces the screen with the subscription options.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer)
                instanceof NewSubscriptionOptionsFragment);
    }

    @Test
    public void sampleQueryFindsImagesAndAResultOpensFaceSelection() {
        BillingClient.addPurchase("tech.melrolin.app.pro_weekly2019", "token-1");
        MainActivity activity = startAndFocusSearch();
        FaceSearchFragment search = (FaceSearchFragment) current(activity);
        TextView textEmpty = search.requireView().findViewById(R.id.textEmpty);
        // The empty state offers a sample query as link text, so the wait checks both visibility
        // and content.
        waitFor(() -> textEmpty.getVisibility() == View.VISIBLE && textEmpty.getText().toString().contains("Mona Lisa"));

        Spanned text = (Spanned) textEmpty.getText();
        // Clicking the first clickable span runs the sample query.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(textEmpty);
        RecyclerView results = search.requireView().findViewById(R.id.recyclerImages);
        waitFor(() -> results.findViewHolderForAdapterPosition(0) != null);
        // The sample finds exactly one image, and opening it leads on to face selection.
        assertEquals(1, results.getAdapter().getItemCount());
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertTrue(current(activity) instanceof FaceSelectionFragment);
    }

    @Test
    public void blockedAndFailedSearchesShowTheirMessagesAndAReportCarriesTheQuery() {
        BillingClient.addPurchase("tech.melrolin.app.pro_weekly2019", "token-1");
        MainActivity activity = startAndFocusSearch();
        FaceSearchFragment search = (FaceSearchFragment) current(activity);
        search(search, "Naked");
        // A report the server refuses says so, and its error code leaves the blocked answer's own,
        // which the screen's new view shows again.
        ViewModelProviders.of(activity).get(CommonStateViewModel.class).submitReport("unknown", "other", null, null, null);
        waitFor(() -> activity.getString(R.string.report_sent_failure).equals(ShadowToast.getTextOfLatestToast()));
        // Detaching and then attaching with commitNow rebuilds the fragment's view at once. The
        // test uses this to check that the blocked message survives onto the new view.
        search.requireFragmentManager().beginTransaction().detach(search).commitNow();
        search.requireFragmentManager().beginTransaction().attach(search).commitNow();
        idle();
        TextView textEmpty = search.requireView().findViewById(R.id.textEmpty);
        assertEquals(activity.getString(R.string.message_blocked_search_query), textEmpty.getText().toString());
        search.requireView().findViewById(R.id.iconReport).performClick();
        idle();
        // The report dialog carries the blocked query rather than an image id.
        assertEquals("Naked", shown(activity, ReportImageDialogFragment.class).requireArguments().getString("searchQuery"));

        AppTestRunner.stopServer();
        search(search, "Mona");
        // textEmpty was looked up after the reattach, so it belongs to the view that the failed
        // search updates.
        waitFor(() -> textEmpty.getText().toString().equals(activity.getString(R.string.message_no_network)));
    }
}
