/*
 * Tests the own-photo tab. On first visit it shows its empty text and asks for storage permission.
 * Once permission is granted it takes a picture with the camera while the gallery is empty, and
 * later it accepts an image from the gallery picker. installPickerAndCamera, also used by
 * NewFacesTest, makes both intents resolvable. The camera's result is delivered to an activity
 * recreated while the camera was in front.
 */
package tech.melrolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import tech.melrolin.app.screen.faceselection.FaceSelectionFragment;
import tech.melrolin.app.screen.faceselection.NewFaceSelectionFragment;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OwnPhotoTest extends AppTest {

    /** A gallery and a camera app on the device. */
    static void installPickerAndCamera() {
        // Each intent gets a resolve entry so that the package manager finds an app for it.
        for (Intent intent : new Intent[]{new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"),
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE)}) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = "com.example.photos";
            app.activityInfo.name = "com.example.photos.Main";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
        }
    }

    @Test
    public void ownPhotoAsksForTheGalleryThenTakesTheCameraAndThePicker() throws Exception {
        introCompleted();
        ActivityController<MainActivity> controller = startMain();
        MainActivity started = controller.get();
        ((TabLayout) started.findViewById(R.id.navigationTabs)).getTabAt(1).select();
        idle();
        NewFaceSelectionFragment ownPhoto = (NewFaceSelectionFragment) current(started);
        TextView textEmpty = ownPhoto.requireView().findViewById(R.id.textEmpty);
        assertEquals(View.VISIBLE, textEmpty.getVisibility());
        // The empty text has a blank line between its parts and must sit below the app bar rather
        // than under it.
        assertTrue(textEmpty.getText().toString().contains("\n\n"));
        assertTrue(textEmpty.getTop() >= ownPhoto.requireView().findViewById(R.id.appBar).getBottom());
        ShadowActivity shadow = shadowOf(started);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);

        // Granted: an empty gallery starts the camera, whose photo opens face selection.
        shadow.getNextStartedActivityForResult();
        // The start popped just above is discarded, so the next one read comes from the grant. The
        // apps are installed only after that first request.
        installPickerAndCamera();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer the request, so the grant is delivered by hand to the
        // fragment.
        ownPhoto.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The app created the camera's output file, whose name starts with JPEG_, in its files
        // folder. The test writes a one-face image into it, as the camera would.
        File[] photos = started.getFilesDir().listFiles((dir, name) -> name.startsWith("JPEG_"));
        Files.copy(ApiChainTest.facesImage(started.getCacheDir(), 1).toPath(), photos[0].toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The app is recreated while the camera is in front; its photo still opens face selection.
        MainActivity activity = controller.recreate().get();
        // The camera's request code is passed straight to the recreated activity, which has none
        // of the first instance's fields.
        activity.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        idle();
        // Face selection opens on the very URI the camera was told to write.
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                current(activity).requireArguments().getParcelable("FaceSelectionFragment.imageUri"));
        // A photo the user took shows no report icon.
        assertEquals(View.GONE, current(activity).requireView().findViewById(R.id.iconReport).getVisibility());

        // The gallery picker's image opens face selection too.
        ((TabLayout) activity.findViewById(R.id.navigationTabs)).getTabAt(1).select();
        idle();
        current(activity).requireView().findViewById(R.id.fabGallery).performClick();
        // Here the picker is the first start for result, so it is asserted rather than searched
        // for.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        Uri picked = Uri.fromFile(ApiChainTest.facesImage(activity.getCacheDir(), 2));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        assertTrue(current(activity) instanceof FaceSelectionFragment);
        // The picked file's URI is handed to face selection unchanged.
        assertEquals(picked, current(activity).requireArguments().getParcelable("FaceSelectionFragment.imageUri"));
    }
}
