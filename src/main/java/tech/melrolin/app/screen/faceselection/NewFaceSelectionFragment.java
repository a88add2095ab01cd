/*
 * Shows a screen for choosing a photo to use for face selection: a list of recent gallery images,
 * a large preview of the picked one, a gallery button and a camera tab. Each onStart checks the
 * storage permission. When it is granted, one background thread queries MediaStore and hands the
 * list to the view model, whose LiveData this fragment observes to fill the adapter and load the
 * preview. When it is missing, a text with a tappable link asks again, and a denial that can no
 * longer be asked about opens the app's settings screen. A pick from the list only changes the
 * preview, while Done, a gallery pick or a camera shot pops this fragment and pushes
 * FaceSelectionFragment with the picked image's URI.
 */
package tech.melrolin.app.screen.faceselection;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tech.melrolin.app.CommonStateViewModel;
import tech.melrolin.app.MainActivity;
import tech.melrolin.app.R;
import tech.melrolin.app.ReflectApp;
import tech.melrolin.app.data.ImageInfo;
import tech.melrolin.app.screen.swap.SwapCandidateImageAdapter;
import tech.melrolin.app.screen.tabnavigation.TabNavigationFragment;
import tech.melrolin.app.util.ContentUtils;
import tech.melrolin.app.util.GlideApp;

public class NewFaceSelectionFragment extends Fragment implements SwapCandidateImageAdapter.Listener {

    /**
     * The pick request and the permission request share the value 0, but activity results and
     * permission results arrive in separate callbacks, so the two never meet.
     */
    private static final int REQUEST_PICK_IMAGE = 0;
    private static final int REQUEST_CAPTURE_IMAGE = 1;
    private static final int PERMISSIONS_REQUEST_CODE = 0;

    private NewFaceSelectionViewModel viewModel;
    private CommonStateViewModel commonStateViewModel;
    private SwapCandidateImageAdapter imageAdapter;
    /**
     * Set once the system permission dialog has been shown from maybeQueryRecentImages, so later
     * onStart calls don't ask again; it is not kept in saved state, so a recreated fragment may
     * ask once more.
     */
    private boolean permissionRequested;
    /**
     * The denial message with a larger heading and a tappable link, built in onActivityCreated and
     * shown in textEmpty.
     */
    private SpannableStringBuilder permissionDeniedText;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recyclerImages)
    RecyclerView recyclerImages;
    @BindColor(R.color.reflectBlueNew)
    int colorLink;
    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.titleBar)
    View titleBar;
    @BindView(R.id.fabGallery)
    View fabGallery;
    @BindView(R.id.appBar)
    AppBarLayout appBar;
    @BindView(R.id.textEmpty)
    TextView textEmpty;
    /**
     * One worker thread, so MediaStore queries run off the main thread and one at a time; it is
     * shut down in onDestroy.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Content URI of the file the camera is asked to write to; set in takePicture and read when
     * the capture result comes back.
     */
    private Uri currentPhotoUri;
    private static final String KEY_PHOTO_URI = "NewFaceSelectionFragment.photoUri";
    private static final String KEY_CAMERA_STARTED = "NewFaceSelectionFragment.cameraStarted";
    /**
     * Makes the automatic camera launch on an empty gallery happen only once, including across
     * recreation, since it is saved with the state.
     */
    private boolean cameraStarted;

    public static NewFaceSelectionFragment newInstance() {
        return new NewFaceSelectionFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera may outlive this instance, so the photo's URI, and that the camera was opened,
        // are kept with the saved state.
        if (savedInstanceState != null) {
            currentPhotoUri = savedInstanceState.getParcelable(KEY_PHOTO_URI);
            cameraStarted = savedInstanceState.getBoolean(KEY_CAMERA_STARTED);
        }

        commonStateViewModel = ViewModelProviders.of(requireActivity()).get(CommonStateViewModel.class);
        // The common model is scoped to the activity and shared with other screens, while this
        // screen's model belongs to the fragment and survives rotation.
        viewModel = ViewModelProviders.of(this).get(NewFaceSelectionViewModel.class);

        // Built here, not with the view, so it and its list live through view recreation; the
        // supplier lets it highlight whatever is currently picked without observing LiveData
        // itself.
        imageAdapter = new SwapCandidateImageAdapter(GlideApp.with(this))
                .withListener(this)
                .withSelectedImageSupplier(viewModel.pickedImageSupplier)
                .withItemResIdOverride(R.layout.item_image_square)
                .adjustRatio(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter outlives the view, so it lets go of the old list here.
        recyclerImages.setAdapter(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the worker thread from taking new work; a query already running still finishes and
        // reports to the view model.
        executor.shutdown();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_PHOTO_URI, currentPhotoUri);
        outState.putBoolean(KEY_CAMERA_STARTED, cameraStarted);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_face_selection_new, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity) requireActivity()).getInsetsHelper().insetViewsWithStatusBarNow(titleBar, fabGallery);

        // The toolbar's back arrow leaves this screen by popping it off the back stack.
        toolbar.setNavigationOnClickListener(v -> requireFragmentManager().popBackStack());
        recyclerImages.setAdapter(imageAdapter);

        // Selecting the second tab opens the camera and switches back to the first tab
        tabLayout.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Moving the selection back to tab 0 first means the next tap on tab 1
                        // fires onTabSelected again instead of onTabReselected, so the camera can
                        // be opened repeatedly.
                        if (tab.getPosition() == 1) {
                            tabLayout.selectTab(tabLayout.getTabAt(0));
                            takePicture();
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {}

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {}
                });

        // Sizes the text up to the first blank line by 1.25 and turns the first underlined run
        // from the string resource into a LinkSpan over the same range. The resource must hold a
        // "\n\n" and at least one underlined run: with no blank line indexOf gives -1 and setSpan
        // throws, and with no underline the [0] lookup throws.
        permissionDeniedText = new SpannableStringBuilder(getText(R.string.gallery_permission_denied_message));
        int firstLineEnd = permissionDeniedText.toString().indexOf("\n\n");
        permissionDeniedText.setSpan(new RelativeSizeSpan(1.25f), 0, firstLineEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        UnderlineSpan span = permissionDeniedText.getSpans(0, permissionDeniedText.length(), UnderlineSpan.class)[0];
        int start = permissionDeniedText.getSpanStart(span);
        int end = permissionDeniedText.getSpanEnd(span);
        permissionDeniedText.removeSpan(span);
        permissionDeniedText.setSpan(new LinkSpan(0, colorLink), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textEmpty.setText(permissionDeniedText, BufferType.SPANNABLE);
        // Without a LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        textEmpty.setMovementMethod(LinkMovementMethod.getInstance());

        viewModel
                .getRecentImagesData()
                .observe(getViewLifecycleOwner(), list -> {
                    // An empty list means there is nothing to pick from, so the camera is opened
                    // instead, but only the first time; later empty results, such as from the
                    // query each onStart runs, don't reopen it.
                    if (list.isEmpty() && !cameraStarted) {
                        takePicture();
                        cameraStarted = true;
                    }

                    imageAdapter.submitList(list);
                });
        viewModel
                .getPickedImage()
                .observe(getViewLifecycleOwner(), image -> {
                    // A new pick refreshes the adapter's highlight, expands the app bar so the
                    // preview is visible, and loads the image, which may be a content URI string,
                    // scaled to fit.
                    imageAdapter.updateSelection();
                    appBar.setExpanded(true);
                    GlideApp.with(this)
                            .load(image.imagePath)
                            .fitCenter()
                            .into(imageView);
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-checked on every start, so returning from the permission dialog or the settings
        // screen shows the gallery once access is granted.
        maybeQueryRecentImages();
        int sdkVersion = Build.VERSION.SDK_INT;
    }

    @Override
    public void onStop() {
        super.onStop();
        int sdkVersion = Build.VERSION.SDK_INT;
    }

    private void maybeQueryRecentImages() {
        // Needs the view because it toggles fabGallery and textEmpty; without one it does nothing.
        if (getView() == null) {
            return;
        }
        boolean canPickFromGallery =
                ContextCompat.checkSelfPermission(requireContext(), permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;
        // The gallery button and the denial text are shown in turn: with permission the button,
        // without it the text.
        fabGallery.setVisibility(canPickFromGallery ? View.VISIBLE : View.GONE);
        textEmpty.setVisibility(canPickFromGallery ? View.GONE : View.VISIBLE);
        if (canPickFromGallery) {
            // Each call starts a fresh full query; the result arrives through the view model, not
            // through a return value.
            executor.submit(() -> queryRecentImages(requireContext()));
        } else if (!permissionRequested) {
            // Asked automatically only once per instance; after that the user asks again through
            // the link in textEmpty.
            requestPermissions(new String[]{permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
            permissionRequested = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            maybeQueryRecentImages();
        } else {
            boolean shouldShowRationale =
                    shouldShowRequestPermissionRationale(permission.WRITE_EXTERNAL_STORAGE);
            // After a denial, a false rationale flag means the system dialog will no longer
            // appear, so the user is sent to this app's details screen in settings to grant access
            // there.
            if (!shouldShowRationale) {
                // Open the app settings screen:
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", requireContext().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                // A cancelled picker or a result without data leaves the screen as it was; a real
                // pick is logged, becomes the picked image and moves on at once through
                // onDoneClick.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }

                commonStateViewModel.onLogPlainEvent(new String[]{"photo_library", null});
                viewModel.onImagePicked(new ImageInfo(data.getDataString()));
                onDoneClick();
                break;
            case REQUEST_CAPTURE_IMAGE:
                // The shot is read from currentPhotoUri, prepared in takePicture and restored from
                // saved state if this fragment was recreated while the camera ran, so a null URI
                // means there is nothing to load.
                if (resultCode != Activity.RESULT_OK || currentPhotoUri == null) {
                    return;
                }
                viewModel.onImagePicked(new ImageInfo(currentPhotoUri.toString()));
                onDoneClick();
                break;
            default:
                // Request codes this fragment did not start go to the base class.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs on the executor thread and fetches id, width and height for every external image,
     * newest first by DATE_TAKEN, so element 0 is the most recent and becomes the default pick.
     * Each row's URI is the collection URI with its id appended, so id 42 gives
     * EXTERNAL_CONTENT_URI followed by "/42".
     */
    private void queryRecentImages(@NonNull Context context) {
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT
        };
        List<ImageInfo> list = new ArrayList<>();
        try {
            try (Cursor cursor =
                         MediaStore.Images.Media.query(
                                 context.getContentResolver(),
                                 MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                 projection,
                                 null,
                                 MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
                // An empty cursor fails moveToFirst, and the list stays empty.
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        // The column indexes are the same for every row, so looking them up inside
                        // the loop gives the same numbers each pass.
                        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                        int widthColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH);
                        int heightColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.HEIGHT);
                        long id = cursor.getLong(idColumn);
                        int width = cursor.getInt(widthColumn);
                        int height = cursor.getInt(heightColumn);
                        String uriPath =
                                MediaStore
                                        .Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                                        .appendPath(String.valueOf(id))
                                        .toString();
                        list.add(new ImageInfo(uriPath, width, height));
                        cursor.moveToNext();
                    }
                }
            }
        } finally {
            // Report whatever was collected, even if the query failed
            viewModel.onRecentImagesQueried(list);
        }
    }

    @Override
    public void onImageClick(ImageInfo image) {
        // Only changes the pick; the pickedImage observer updates the preview and the screen stays
        // open.
        viewModel.onImagePicked(image);
    }

    @OnClick(R.id.buttonDone)
    void onDoneClick() {
        // The pop comes first, so when nothing is picked Done just leaves. The parent must be a
        // TabNavigationFragment, or the cast throws; the picked path, a content URI string, is
        // parsed back into a Uri for the next screen.
        requireFragmentManager().popBackStack();
        if (viewModel.getPickedImage().getValue() != null) {
            ((TabNavigationFragment) getParentFragment())
                    .replaceFragmentToBackstack(
                            FaceSelectionFragment.newInstance(Uri.parse(viewModel.getPickedImage().getValue().imagePath)));
        }
    }

    @OnClick(R.id.fabGallery)
    void onGalleryClick() {
        // The result returns to onActivityResult under REQUEST_PICK_IMAGE.
        ContentUtils.safeStartIntent(this, REQUEST_PICK_IMAGE, ContentUtils.getIntentForGalleryImage());
    }

    private void takePicture() {
        // If the file can't be created, the IOException is dropped and no camera is started.
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ignored) {
        }
        if (photoFile != null) {
            // The file sits in app-private storage, so it is handed over as a FileProvider content
            // URI under the app's authority; the URI is stored before launching so the result
            // handler can find it.
            currentPhotoUri =
                    FileProvider.getUriForFile(
                            requireContext(),
                            ReflectApp.AUTHORITY_FILE_PROVIDER,
                            photoFile);
            Intent intent = ContentUtils.getIntentForImageCapture(currentPhotoUri);
            ContentUtils.safeStartIntent(this, REQUEST_CAPTURE_IMAGE, intent);
        }
    }

    // Creates a temporary file to store a photo.
    private File createImageFile() throws IOException {
        // The prefix is "JPEG_", a yyyyMMdd_HHmmss time in the US locale and "_"; createTempFile
        // adds its own unique part before ".jpg", so two shots in the same second still get
        // different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = requireContext().getFilesDir();
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @OnClick(R.id.imageView)
    void onImageClick() {
        // Tapping the preview stops any list fling and brings the collapsed app bar back into full
        // view.
        recyclerImages.stopScroll();
        appBar.setExpanded(/* expanded= */ true);
    }

    /**
     * Tappable span on the permission-denied text; a tap asks for storage access again and marks
     * the request as made.
     */
    class LinkSpan extends ClickableSpan {
        private int textId;
        private int color;

        public LinkSpan(int textId, int color) {
            this.textId = textId;
            this.color = color;
        }

        @Override
        public void onClick(@NonNull View widget) {
            requestPermissions(new String[]{permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
            permissionRequested = true;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Drawn underlined in the link color instead of the default link style.
            ds.setUnderlineText(true);
            ds.setColor(color);
        }
    }
}
