/*
 * Robolectric tests of the swapping flow from the candidate grid. Images are uploaded to the test
 * server, MainActivity starts on the swap tab, and a tap opens face selection on the tapped image.
 * The tests cover the report icon, an image with no faces, the no-internet dialog when the server
 * is stopped, the grid's empty and offline texts, and a two-face swap whose result is kept in
 * history. openFirstCandidate and faceBoxes are shared with SwapResultTest.
 */
package tech.melrolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import tech.melrolin.app.screen.ReportImageDialogFragment;
import tech.melrolin.app.screen.faces.NewFacesFragment;
import tech.melrolin.app.screen.faceselection.FaceSelectionFragment;
import tech.melrolin.app.screen.faceselection.NoFacesFoundDialogFragment;
import tech.melrolin.app.screen.faceselection.NoInternetDialogFragment;
import tech.melrolin.app.screen.swap.SwapFragment;
import tech.melrolin.app.screen.swapped.SwappedFragment;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwappingTest extends AppTest {

    @Test
    public void candidateGridShowsUploadedImagesAndATapOpensFaceSelectionOnIt() throws Exception {
        // upload returns the image id that the grid item must pass on to face selection.
        String id = upload(ApiChainTest.facesImage(RuntimeEnvironment.getApplication().getCacheDir(), 1));
        introCompleted();
        MainActivity activity = startMain().get();
        RecyclerView grid = current(activity).requireView().findViewById(R.id.recyclerImages);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        FaceSelectionFragment selection = (FaceSelectionFragment) current(activity);
        assertEquals(id, selection.requireArguments().getString("FaceSelectionFragment.imageId"));

        assertEquals(View.VISIBLE, selection.requireView().findViewById(R.id.iconReport).getVisibility());
        selection.requireView().findViewById(R.id.iconReport).performClick();
        idle();
        assertNotNull(shown(activity, ReportImageDialogFragment.class));
    }

    @Test
    public void imageWithoutFacesShowsItsDialogAndAFailedUploadShowsNoInternet() throws Exception {
        File blank = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blank.jpg");
        // A plain 200x200 filled image with no face in it, written as a JPEG, so face selection
        // must report that no faces were found.
        BufferedImage white = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        white.getGraphics().fillRect(0, 0, 200, 200);
        ImageIO.write(white, "jpeg", blank);
        upload(blank);
        introCompleted();
        MainActivity activity = startMain().get();
        openFirstCandidate(activity);
        waitFor(() -> shown(activity, NoFacesFoundDialogFragment.class) != null);
        shown(activity, NoFacesFoundDialogFragment.class).requireDialog().findViewById(R.id.buttonOk).performClick();
        idle();
        assertTrue(current(activity) instanceof SwapFragment);

        // With the server stopped, the upload of the shared image fails, and a fresh activity must
        // show the no-internet dialog.
        AppTestRunner.stopServer();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(ApiChainTest.facesImage(RuntimeEnvironment.getApplication().getCacheDir(), 1)));
        MainActivity offline = Robolectric.buildActivity(MainActivity.class, send).setup().get();
        waitFor(() -> shown(offline, NoInternetDialogFragment.class) != null);
    }

    @Test
    public void candidateGridShowsItsEmptyAndNoNetworkStates() {
        introCompleted();
        MainActivity activity = startMain().get();
        TextView textEmpty = current(activity).requireView().findViewById(R.id.textEmpty);
        // Nothing was uploaded, so the grid shows the no-results text. After the server stops, a
        // new activity shows the no-network text in the same view.
        waitFor(() -> textEmpty.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.message_no_results), textEmpty.getText().toString());

        AppTestRunner.stopServer();
        MainActivity offline = startMain().get();
        TextView offlineText = current(offline).requireView().findViewById(R.id.textEmpty);
        waitFor(() -> offlineText.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.message_no_network), offlineText.getText().toString());
    }

    @Test
    public void facesGetBoxesAChosenFaceIsSwappedInAndTheResultIsKeptAndShown() throws Exception {
        upload(ApiChainTest.facesImage(RuntimeEnvironment.getApplication().getCacheDir(), 2));
        introCompleted();
        MainActivity activity = startMain().get();
        openFirstCandidate(activity);
        FaceSelectionFragment selection = (FaceSelectionFragment) current(activity);
        List<View> boxes = new ArrayList<>();
        // For the two-face image, the test waits for exactly two boxes and then taps the first to
        // pick its face.
        waitFor(() -> faceBoxes(selection, boxes) == 2);

        boxes.get(0).performClick();
        idle();
        assertTrue(current(activity) instanceof NewFacesFragment);
        RecyclerView celebrities = current(activity).requireView().findViewById(R.id.recyclerImages);
        waitFor(() -> celebrities.findViewHolderForAdapterPosition(0) != null);
        celebrities.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertTrue(current(activity) instanceof FaceSelectionFragment);
        // Back on face selection, one of the two boxes must be activated once the celebrity face
        // has been chosen.
        waitFor(() -> faceBoxes(selection, boxes) == 2 && (boxes.get(0).isActivated() || boxes.get(1).isActivated()));

        selection.requireView().findViewById(R.id.buttonDoSwap).performClick();
        waitFor(() -> current(activity) instanceof SwappedFragment);
        // A single swap must leave exactly one file in history.
        File[] history = new File(activity.getFilesDir(), "history").listFiles();
        assertEquals(1, history.length);
    }

    static void openFirstCandidate(MainActivity activity) {
        RecyclerView grid = current(activity).requireView().findViewById(R.id.recyclerImages);
        // Waits until position 0 has a view holder, because clicking before that would dereference
        // null.
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
    }

    /** The face boxes on the picture: the views tagged with a face id. */
    static int faceBoxes(FaceSelectionFragment selection, List<View> boxes) {
        // Clears and refills the caller's list on every call, so repeated polling never
        // accumulates stale views. Only direct children of the fragment's root view are scanned.
        boxes.clear();
        ViewGroup root = (ViewGroup) selection.requireView();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getTag() instanceof String) {
                boxes.add(root.getChildAt(i));
            }
        }
        return boxes.size();
    }
}
