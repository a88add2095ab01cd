/*
 * Robolectric tests of the swap result screen, driven through the UI against the test API server.
 * swapToResult uploads a one-face image and walks face selection and the celebrity list to a
 * result; ProFeaturesTest reuses it. choose opens the More menu and passes an item to the
 * fragment's private listener. The tests cover the before/after slider, the public/private switch
 * with its server effect and offline failure, download behind a storage permission, sharing, and a
 * report reaching the server.
 */
package tech.melrolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import tech.melrolin.app.screen.ReportImageDialogFragment;
import tech.melrolin.app.screen.faceselection.FaceSelectionFragment;
import tech.melrolin.app.screen.swap.SwapFragment;
import tech.melrolin.app.screen.swapped.SwappedFragment;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwapResultTest extends AppTest {

    /** A one-face server image swapped with a celebrity, as a user does it: the result screen. */
    static MainActivity swapToResult(AppTest test) throws Exception {
        // The upload comes first so the candidate grid lists it when MainActivity starts. The
        // intro flag is set so that startMain lands on the swap tab.
        test.upload(ApiChainTest.facesImage(RuntimeEnvironment.getApplication().getCacheDir(), 1));
        introCompleted();
        MainActivity activity = startMain().get();
        SwappingTest.openFirstCandidate(activity);
        List<View> boxes = new ArrayList<>();
        FaceSelectionFragment selection = (FaceSelectionFragment) current(activity);
        // Waits until exactly one tagged face box exists, matching the one-face image.
        waitFor(() -> SwappingTest.faceBoxes(selection, boxes) == 1);
        boxes.get(0).performClick();
        idle();
        RecyclerView celebrities = current(activity).requireView().findViewById(R.id.recyclerImages);
        waitFor(() -> celebrities.findViewHolderForAdapterPosition(0) != null);
        celebrities.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Returns only once the result fragment is shown and its image has a drawable, so callers
        // can use the picture at once.
        waitFor(() -> current(activity) instanceof SwappedFragment
                && ((android.widget.ImageView) current(activity).requireView().findViewById(R.id.imageView)).getDrawable() != null);
        return activity;
    }

    /** Opens the result's More menu and picks an item, as the popup passes it on. */
    static void choose(MainActivity activity, int itemId) throws Exception {
        View more = current(activity).requireView().findViewById(R.id.buttonShare);
        more.performClick();
        idle();
        // A separate PopupMenu inflated from the same menu resource supplies real MenuItems. The
        // listener read by reflection receives the item as if it had been chosen on the shown
        // popup.
        PopupMenu menu = new PopupMenu(activity, more);
        menu.inflate(R.menu.menu_swapped_more);
        Field listener = SwappedFragment.class.getDeclaredField("moreMenuClickListener");
        listener.setAccessible(true);
        ((PopupMenu.OnMenuItemClickListener) listener.get(current(activity)))
                .onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
    }

    @Test
    public void resultSlidesBeforeAfterSwitchesPublicAndGoesBackOrDone() throws Exception {
        MainActivity activity = swapToResult(this);
        View result = current(activity).requireView();
        View slider = result.findViewById(R.id.sliderTop);
        // Reads the divider's left margin before the drag. A horizontal drag from x=100 to x=60
        // must change it.
        int start = ((ConstraintLayout.LayoutParams) slider.getLayoutParams()).leftMargin;
        View image = result.findViewById(R.id.imageView);
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 50, 0));
        idle();
        assertNotEquals(start, ((ConstraintLayout.LayoutParams) slider.getLayoutParams()).leftMargin);

        SwitchCompat privacy = result.findViewById(R.id.switchPrivacy);
        privacy.performClick();
        // Making the picture public adds it to the server's moderated results, so the wait polls
        // until an image_path appears there.
        waitFor(() -> getQuietly("generationResults?moderated=true").contains("image_path"));
        assertEquals(activity.getString(R.string.swapped_picture_public), privacy.getText().toString());

        activity.onBackPressed();
        idle();
        assertTrue(current(activity) instanceof FaceSelectionFragment);
        // Goes back to face selection and swaps again. The new result must start private.
        current(activity).requireView().findViewById(R.id.buttonDoSwap).performClick();
        waitFor(() -> current(activity) instanceof SwappedFragment);

        SwitchCompat again = current(activity).requireView().findViewById(R.id.switchPrivacy);
        assertEquals(activity.getString(R.string.swapped_picture_private), again.getText().toString());
        again.performClick();
        // Splitting on image_path into 3 parts means two entries, so both results are now public.
        waitFor(() -> getQuietly("generationResults?moderated=true").split("image_path").length == 3);

        // With the server stopped, switching back to private fails with the no-network toast, and
        // the switch keeps its public text.
        AppTestRunner.stopServer();
        again.performClick();
        waitFor(() -> activity.getString(R.string.message_no_network).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.swapped_picture_public), again.getText().toString());
        current(activity).requireView().findViewById(R.id.buttonDone).performClick();
        idle();
        assertTrue(current(activity) instanceof SwapFragment);
    }

    @Test
    public void downloadAsksForThePermissionFirstThenSavesToTheGallery() throws Exception {
        MainActivity activity = swapToResult(this);
        choose(activity, R.id.actionDownload);
        // The first download without permission only requests WRITE_EXTERNAL_STORAGE. After the
        // grant, the second call saves the image and inserts exactly one gallery entry.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(activity, R.id.actionDownload);
        assertEquals(activity.getString(R.string.image_message_downloaded_to_gallery), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DeviceGallery.inserted.size());
    }

    @Test
    public void shareGoesToOtherAppsFacebookOrTwitter() throws Exception {
        MainActivity activity = swapToResult(this);
        choose(activity, R.id.actionShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose stream must be a content URI under the app's
        // file provider authority.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("tech.melrolin.app.fileprovider", shared.getAuthority());

        choose(activity, R.id.actionShareFacebook);
        // No Facebook app is installed under Robolectric, so the not-available toast is expected.
        assertEquals(activity.getString(R.string.share_facebook_app_not_available), ShadowToast.getTextOfLatestToast());

        choose(activity, R.id.actionShareTwitter);
        Intent[] composer = new Intent[1];
        // Each poll drains one started intent and keeps the first one that targets
        // ComposerActivity, because other starts may come first.
        waitFor(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            composer[0] = started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(ComposerActivity.class.getName()) ? started : composer[0];
            return composer[0] != null;
        });
        // Running the composer activity completes the share, which must end in the success toast.
        Robolectric.buildActivity(ComposerActivity.class, composer[0]).setup();
        idle();
        assertEquals(activity.getString(R.string.share_twitter_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportNeedsAReasonTakesOtherTextAndReachesTheServer() throws Exception {
        String id = upload(ApiChainTest.facesImage(RuntimeEnvironment.getApplication().getCacheDir(), 1));
        introCompleted();
        MainActivity activity = startMain().get();
        SwappingTest.openFirstCandidate(activity);
        current(activity).requireView().findViewById(R.id.iconReport).performClick();
        idle();
        // The dialog's root view is reached through the send button, so every report control is
        // looked up from that one view.
        View report = shown(activity, ReportImageDialogFragment.class).requireDialog().findViewById(R.id.buttonSend).getRootView();
        View send = report.findViewById(R.id.buttonSend);
        assertFalse(send.isEnabled());
        ((RadioButton) report.findViewById(R.id.reportOption9)).setChecked(true);
        assertTrue(send.isEnabled());
        TextView reason = report.findViewById(R.id.inputReason);
        assertEquals(View.VISIBLE, reason.getVisibility());
        reason.setText("  not my photo ");
        send.performClick();
        waitFor(() -> activity.getString(R.string.report_sent_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("uploadedImages", server.complaints().get(0).get("kind"));
        // The reason arrives trimmed: input '  not my photo ' is stored as 'not my photo',
        // together with the uploaded image's id.
        assertEquals("{reason_code=other, image_id=" + id + ", reason=not my photo}",
                server.complaints().get(0).get("complaint").toString());
    }

    /**
     * Returns an empty string on IOException, so waitFor keeps polling while a request fails.
     */
    private String getQuietly(String path) {
        try {
            return get(path);
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
