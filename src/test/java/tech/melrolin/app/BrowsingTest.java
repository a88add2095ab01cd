/*
 * Drives the best-swaps and history tabs of the main screen end to end against the shared server.
 * Best swaps are seeded by publishing a swap through raw API calls, and history by copying images
 * into the app's files directory. Each test opens a tab, waits for the grid to bind, opens the
 * first item's viewer dialog and works its toolbar menu. Sharing always goes through the same
 * popup and waits for a chooser intent. One test stops the server to reach the offline state.
 */
package tech.melrolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import tech.melrolin.app.screen.ReportImageDialogFragment;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowsingTest extends AppTest {

    /** A swap made public on the server, as another user's would be; gives the result's id. */
    private String publishSwap() throws Exception {
        // The image needs at least two faces, because the swap below takes the first two face ids
        // and would throw NoSuchElementException with fewer.
        String imageId = upload(ApiChainTest.facesImage(RuntimeEnvironment.getApplication().getCacheDir(), 2));
        JsonObject faces = JsonParser.parseString(get("uploadedImages/" + imageId)).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("imageInfo").getAsJsonObject("faces");
        Iterator<String> ids = faces.keySet().iterator();
        // Maps the first face onto the second. With face ids a and b the body is
        // {"image_id":"<id>","facemapping":{"a":["b"]}}. Gson keeps the faces object's keys in
        // parse order, so the pick follows the server's order.
        String swap = "{\"image_id\":\"" + imageId + "\",\"facemapping\":{\"" + ids.next() + "\":[\"" + ids.next() + "\"]}}";
        String resultId = JsonParser.parseString(new String(call("POST", server.apiUrl() + "/faces/android/swapfaces",
                swap.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8)).getAsJsonObject()
                .getAsJsonObject("data").get("id").getAsString();
        // Flagging the result public is what lets the best-swaps tab list it.
        call("PATCH", server.apiUrl() + "/generationResults/" + resultId, "public=true".getBytes(StandardCharsets.UTF_8));
        return resultId;
    }

    private static RecyclerView openTab(MainActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.navigationTabs)).getTabAt(tab).select();
        // Idling lets the selected tab's fragment replace the previous one before
        // current(activity) is read.
        idle();
        return current(activity).requireView().findViewById(R.id.recyclerImages);
    }

    private static Toolbar openViewer(RecyclerView grid) {
        // Items bind asynchronously, so the first view holder can still be null right after the
        // tab opens.
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The viewer is a dialog, so its toolbar is looked up on the latest dialog rather than in
        // the activity.
        return ShadowDialog.getLatestDialog().findViewById(R.id.toolbar);
    }

    private static void shareToOtherApps(MainActivity activity, Toolbar viewer) {
        viewer.getMenu().performIdentifierAction(R.id.actionShare, 0);
        idle();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.actionShareOther, 0);
        // Glide shares from its own thread; a download's permission request may already be queued.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                && Intent.ACTION_CHOOSER.equals(shadowOf(activity).peekNextStartedActivity().getAction()));
    }

    @Test
    public void bestSwapsShowPublicResultsWhoseViewerSharesAndReports() throws Exception {
        String resultId = publishSwap();
        introCompleted();
        MainActivity activity = startMain().get();
        Toolbar viewer = openViewer(openTab(activity, 2));
        // Remove is hidden for a result that came from the server rather than from this device's
        // history.
        assertFalse(viewer.getMenu().findItem(R.id.actionRemove).isVisible());

        shareToOtherApps(activity, viewer);
        viewer.getMenu().performIdentifierAction(R.id.actionReport, 0);
        idle();
        // The report dialog receives the server's result id, which shows the viewer reports the
        // image it displays.
        assertEquals(resultId, shown(activity, ReportImageDialogFragment.class).requireArguments().getString("imageId"));
    }

    @Test
    public void bestSwapsShowTheirEmptyAndNoNetworkStates() {
        introCompleted();
        MainActivity activity = startMain().get();
        openTab(activity, 2);
        TextView textEmpty = current(activity).requireView().findViewById(R.id.textEmpty);
        waitFor(() -> textEmpty.getVisibility() == View.VISIBLE);
        // The freshly seeded server has no public results, so the empty state shows the no-results
        // message.
        assertEquals(activity.getString(R.string.message_no_results), textEmpty.getText().toString());

        // With the server down, a newly started activity loads the tab again and must show the
        // no-network text in its empty view. The server stays stopped for the rest of this test.
        AppTestRunner.stopServer();
        MainActivity offline = startMain().get();
        openTab(offline, 2);
        TextView offlineText = current(offline).requireView().findViewById(R.id.textEmpty);
        waitFor(() -> offlineText.getText().toString().equals(offline.getString(R.string.message_no_network)));
    }

    @Test
    public void historyListsNewestFirstAndItsViewerRemovesDownloadsAndShares() throws Exception {
        File history = new File(RuntimeEnvironment.getApplication().getFilesDir(), "history");
        history.mkdirs();
        File older = new File(history, "older.jpg");
        File newer = new File(history, "newer.jpg");
        Files.copy(ApiChainTest.facesImage(history.getParentFile(), 1).toPath(), older.toPath());
        Files.copy(ApiChainTest.facesImage(history.getParentFile(), 2).toPath(), newer.toPath());
        // newer keeps its copy time, while older is set to one second after the epoch.
        // Newest-first order therefore puts newer at position 0, which is the item the viewer
        // opens, downloads and removes.
        older.setLastModified(1000);
        introCompleted();
        MainActivity activity = startMain().get();
        RecyclerView grid = openTab(activity, 3);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);

        Toolbar viewer = openViewer(grid);
        viewer.getMenu().performIdentifierAction(R.id.actionDownload, 0);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request without answering it, so the grant is set and
        // then delivered by hand to the visible fragment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        current(activity).onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Saving to the gallery finishes off the main thread, and this toast marks its end.
        waitFor(() -> activity.getString(R.string.image_message_downloaded_to_gallery).equals(ShadowToast.getTextOfLatestToast()));
        shareToOtherApps(activity, viewer);

        viewer.getMenu().performIdentifierAction(R.id.actionRemove, 0);
        idle();
        // Remove only asks for confirmation; the file stays until the dialog's positive button is
        // pressed.
        assertTrue(newer.exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(newer.exists());
        // The grid reloads after the delete and drops from 2 items to 1.
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
    }
}
