/*
 * Exercises the face chooser reached from face selection: faces from the photo itself, the
 * kept-face library, search results and gallery photos, plus the report icon. Every test uploads a
 * face image, opens it as the first candidate and taps its first face box. The boxes list is
 * filled through SwappingTest.faceBoxes and shared with awaitChosen, which waits for the return to
 * face selection with a box activated. Tabs are picked by their distance from the end.
 */
package tech.melrolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import tech.melrolin.app.screen.ReportImageDialogFragment;
import tech.melrolin.app.screen.faces.NewFacesFragment;
import tech.melrolin.app.screen.facesearch.FaceSearchFragment;
import tech.melrolin.app.screen.faceselection.FaceSelectionFragment;
import tech.melrolin.app.screen.swapped.SwappedFragment;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewFacesTest extends AppTest {

    /**
     * This list is passed to SwappingTest.faceBoxes to be filled, so read it only after such a
     * call.
     */
    private final List<View> boxes = new ArrayList<>();

    /** Face selection on a server image, then the face chooser for its first face. */
    private MainActivity chooseForFirstFace(int faces) throws Exception {
        upload(ApiChainTest.facesImage(RuntimeEnvironment.getApplication().getCacheDir(), faces));
        introCompleted();
        MainActivity activity = startMain().get();
        SwappingTest.openFirstCandidate(activity);
        FaceSelectionFragment selection = (FaceSelectionFragment) current(activity);
        // Face boxes appear only after detection, so the count is awaited before the first box is
        // tapped.
        waitFor(() -> SwappingTest.faceBoxes(selection, boxes) == faces);
        boxes.get(0).performClick();
        idle();
        return activity;
    }

    private static RecyclerView showTab(MainActivity activity, int fromEnd) {
        TabLayout tabs = current(activity).requireView().findViewById(R.id.tabLayout);
        // Tabs are counted from the end: with four tabs, fromEnd 1 gives index 3, the last. The
        // tests use 3 for the photo's own faces, 2 for celebrities and 1 for the library.
        tabs.getTabAt(tabs.getTabCount() - fromEnd).select();
        idle();
        return current(activity).requireView().findViewById(R.id.recyclerImages);
    }

    /** Back on face selection with the first face chosen. */
    private void awaitChosen(MainActivity activity) {
        waitFor(() -> current(activity) instanceof FaceSelectionFragment
                && SwappingTest.faceBoxes((FaceSelectionFragment) current(activity), boxes) > 0
                && boxes.stream().anyMatch(View::isActivated));
    }

    @Test
    public void theOwnPhotosOtherFaceIsOfferedKeptInTheLibraryAndRemovedAfterAsking() throws Exception {
        MainActivity activity = chooseForFirstFace(2);
        TabLayout tabs = current(activity).requireView().findViewById(R.id.tabLayout);
        // With two faces in the photo, the first tab counts the one not being replaced, which
        // gives (1).
        waitFor(() -> tabs.getTabAt(0).getText().toString().endsWith("(1)"));
        RecyclerView ownFaces = showTab(activity, 3);
        waitFor(() -> ownFaces.findViewHolderForAdapterPosition(0) != null);
        ownFaces.findViewHolderForAdapterPosition(0).itemView.performClick();
        awaitChosen(activity);

        // Again for the same face: the library holds the face just chosen.
        boxes.stream().filter(View::isActivated).findFirst().get().performClick();
        idle();
        RecyclerView library = showTab(activity, 1);
        waitFor(() -> library.findViewHolderForAdapterPosition(0) != null);
        library.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buttonRemove).performClick();
        idle();
        // Remove only asks for confirmation, so the face stays listed until the positive button is
        // pressed.
        assertEquals(1, library.getAdapter().getItemCount());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> library.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aSearchResultChosenAsAFaceIsSwappedIntoTheBox() throws Exception {
        BillingClient.addPurchase("tech.melrolin.app.pro_weekly2019", "token-1");
        MainActivity activity = chooseForFirstFace(1);
        current(activity).requireView().findViewById(R.id.iconSearch).performClick();
        idle();
        FaceSearchFragment search = (FaceSearchFragment) current(activity);
        FaceSearchTest.search(search, "Mona");
        RecyclerView results = search.requireView().findViewById(R.id.recyclerImages);
        waitFor(() -> results.findViewHolderForAdapterPosition(0) != null);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> current(activity) instanceof SwappedFragment);
        // Reads the same pixel from the source and from the saved swap. & 0xff keeps the blue
        // channel of the ARGB value, and a gap over 50 (say 200 against 120) shows the face there
        // was replaced.
        int before = ImageIO.read(ApiChainTest.facesImage(activity.getCacheDir(), 1)).getRGB(100, 100);
        // The swap is read back from the history folder, taking its first file.
        int after = ImageIO.read(new File(activity.getFilesDir(), "history").listFiles()[0]).getRGB(100, 100);
        assertTrue(Math.abs((before & 0xff) - (after & 0xff)) > 50);
    }

    @Test
    public void aPhotoOfAFaceIsUploadedAndUsedAndTheReportIconReportsACelebrity() throws Exception {
        // Storage is granted and the picker and camera installed before the app starts, so the
        // gallery button below can launch the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OwnPhotoTest.installPickerAndCamera();
        MainActivity activity = chooseForFirstFace(1);
        NewFacesFragment faces = (NewFacesFragment) current(activity);

        RecyclerView celebrities = showTab(activity, 2);
        waitFor(() -> celebrities.getAdapter().getItemCount() > 0);
        faces.requireView().findViewById(R.id.iconReport).performClick();
        idle();
        ReportImageDialogFragment report = shown(activity, ReportImageDialogFragment.class);
        // A report opened from the celebrities tab is of kind faces.
        assertEquals("faces", report.requireArguments().getString("reportKind"));
        report.dismiss();
        idle();

        faces.requireView().findViewById(R.id.fabGallery).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // Other activities may have been started for result before the picker, so they are skipped
        // until a pick intent comes up.
        while (!Intent.ACTION_PICK.equals(picker.intent.getAction())) {
            picker = shadow.getNextStartedActivityForResult();
        }
        Uri photo = Uri.fromFile(ApiChainTest.facesImage(activity.getCacheDir(), 1));
        // Returning a one-face photo puts its face into the chosen box, which awaitChosen sees
        // back on face selection.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        awaitChosen(activity);
    }
}
