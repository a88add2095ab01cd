/*
 * Lets the user pick the face to swap in from three lists (faces, celebrity search results and a
 * saved library) or from a camera photo or gallery image, and hands the choice back to the
 * fragment that opened it. Both view models are scoped to the target fragment, so the target must
 * be set before onCreate, and this screen and its opener share their state. The segmented control
 * picks which of the three adapters the single RecyclerView shows, and emptyObserver moves with it
 * to keep the empty-state views current. An image from a list with an API id goes straight to the
 * target view model and the back stack is popped. A camera or gallery image is downsampled on a
 * background thread and passed to FacesViewModel, whose swap state then drives the progress view
 * and the error snackbar.
 */
package tech.melrolin.app.screen.faces;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ViewCollections;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tech.melrolin.app.MainActivity;
import tech.melrolin.app.R;
import tech.melrolin.app.ReflectApp;
import tech.melrolin.app.api.ApiStatus;
import tech.melrolin.app.data.ImageInfo;
import tech.melrolin.app.screen.facesearch.FaceSearchFragment;
import tech.melrolin.app.screen.faceselection.FaceLibraryImageAdapter;
import tech.melrolin.app.screen.faceselection.FaceSelectionViewModel;
import tech.melrolin.app.screen.faceselection.SwapFaceUseCase;
import tech.melrolin.app.screen.swap.SwapCandidateImageAdapter;
import tech.melrolin.app.screen.tabnavigation.TabNavigationFragment;
import tech.melrolin.app.util.AnyChangeAdapterDataObserver;
import tech.melrolin.app.util.ContentUtils;
import tech.melrolin.app.util.Event;
import tech.melrolin.app.util.GlideApp;
import tech.melrolin.app.util.ViewFunctions;

public class FacesFragment extends Fragment
        implements SwapCandidateImageAdapter.Listener, FaceLibraryImageAdapter.Listener {
    /**
     * Argument key written by newInstance and read in onCreate; the value identifies which face is
     * being replaced.
     */
    private static final String KEY_FACE_ID = "FacesFragment.faceId";
    /**
     * Saved-state key for currentPhotoUri, so a camera result can still be matched after the
     * fragment is recreated.
     */
    private static final String KEY_PHOTO_URI = "FacesFragment.photoUri";
    /**
     * Request code for speech input; the gallery and camera requests use the literals 0 and 1, so
     * this value must stay different from both for onActivityResult to route correctly.
     */
    private static final int RC_VOICE_RECOGNITION = 10;

    @BindColor(R.color.reflectBlue)
    int colorReflectBlue;

    @BindString(R.string.faces_empty_prompt)
    String messageEmptyFacesString;

    @BindString(R.string.faces_empty_library)
    String messageEmptyLibrary;

    @BindString(R.string.message_no_results)
    String noResultsMessage;

    @BindString(R.string.message_no_network)
    String notConnectedMessage;

    @BindView(R.id.floating_search_view)
    FloatingSearchView searchView;

    @BindView(R.id.recyclerImages)
    RecyclerView recyclerImages;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.segmentedControl)
    SegmentedGroup segmentedControl;

    /**
     * Text and image of the empty state, whose visibility showEmptyViews toggles together.
     */
    @BindViews({R.id.textEmpty, R.id.imageEmpty})
    List<View> emptyViews;

    @BindView(R.id.imageEmpty)
    ImageView imageEmpty;

    @BindView(R.id.textEmpty)
    TextView textEmpty;

    @BindView(R.id.progressSwap)
    View progressSwap;

    @BindView(R.id.buttonTakePhoto)
    View buttonTakePhoto;

    @BindView(R.id.buttonChooseFromGallery)
    View buttonChooseFromGallery;

    @BindViews({R.id.buttonTakePhoto, R.id.buttonChooseFromGallery})
    List<View> photoSegmentViews;

    @BindColor(R.color.reflectBlue)
    int secondaryColor;

    private final Handler handler = new Handler();

    private FacesViewModel viewModel;
    private SwapCandidateImageAdapter facesAdapter;
    private SwapCandidateImageAdapter imageAdapter;
    private FaceLibraryImageAdapter libraryAdapter;
    private Drawable notConnectedDrawable;
    private Drawable noResultsDrawable;

    private FaceSelectionViewModel targetViewModel;
    /**
     * Set just before the camera is launched and read when request code 1 returns; it is saved and
     * restored so the result survives recreation.
     */
    private Uri currentPhotoUri;
    private Snackbar snack;
    private SpannableStringBuilder messageEmptyFacesPrompt;
    private SpannableStringBuilder messageEmptyLibrarySpanned;
    private String faceId; // id of face to swap

    /**
     * Makes the automatic switch to the celebrities tab happen only on the first face list
     * delivered, never on later updates.
     */
    private boolean firstTimeVisible = true;

    /**
     * Clickable part of an empty-state message: textId 0 opens the gallery picker under request
     * code 0, and any other value checks the library segment, which runs the segmented listener
     * and swaps the adapter.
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
            if (this.textId == 0) {
                ContentUtils.safeStartIntent(FacesFragment.this, 0,
                        ContentUtils.getIntentForGalleryImage());
            } else {
                segmentedControl.check(R.id.buttonLibrary);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the link underlined in the given colour instead of the theme's default link
            // style.
            ds.setUnderlineText(true);
            ds.setColor(this.color);
        }
    }

    /**
     * Registered only on the adapter currently shown, so any insert, remove or change there
     * recomputes the empty state.
     */
    private final AnyChangeAdapterDataObserver emptyObserver = new AnyChangeAdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }
    };

    private final Runnable searchRunner = new Runnable() {
        @Override
        public void run() {
            // Hands the trimmed query text to the view model, which owns the search.
            viewModel.setImageSearchQuery(searchView.getQuery().trim());
        }
    };

    /**
     * The face id goes in the arguments rather than a field so it survives the fragment being
     * recreated by the system.
     */
    public static FacesFragment newInstance(String faceId) {
        Bundle args = new Bundle();
        args.putString(KEY_FACE_ID, faceId);
        FacesFragment fragment = new FacesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public FacesFragment() {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_PHOTO_URI, currentPhotoUri);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera may outlive this instance, so the photo's URI is kept with the saved state.
        if (savedInstanceState != null) {
            currentPhotoUri = savedInstanceState.getParcelable(KEY_PHOTO_URI);
        }
        // With no arguments faceId stays null and is passed on as null.
        if (getArguments() != null)
            faceId = getArguments().getString(KEY_FACE_ID);
        // Scoping to getTargetFragment lets this view model outlive this fragment and be shared
        // with the opener. The factory builds FacesViewModel around the face DAO from the app
        // database, and the unchecked cast holds only because FacesViewModel is the one class
        // requested.
        viewModel = ViewModelProviders.of(getTargetFragment(), new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new FacesViewModel(((ReflectApp) requireActivity().getApplication()).getReflectDb().faceDao());
            }
        }).get(FacesViewModel.class);
        // The target face id is set before any observer is attached, so the first values delivered
        // already reflect it.
        viewModel.setTargetFaceId(faceId);

        // Same target scope with the default factory; this is how a chosen face reaches the
        // opening screen.
        targetViewModel = ViewModelProviders.of(getTargetFragment())
                .get(FaceSelectionViewModel.class);

        // Faces and celebrities use separate instances of the same adapter class, because
        // updateEmptyView and showEmptyViews tell the tabs apart by adapter identity.
        imageAdapter = new SwapCandidateImageAdapter(GlideApp.with(this)).withListener(this);
        facesAdapter = new SwapCandidateImageAdapter(GlideApp.with(this)).withListener(this);
        libraryAdapter = new FaceLibraryImageAdapter(GlideApp.with(this)).withListener(this);

        // The drawables are loaded once here and reused by every updateEmptyView call.
        notConnectedDrawable = AppCompatResources.getDrawable(requireContext(),
                R.drawable.ic_no_connection);
        noResultsDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_empty);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faces, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) requireActivity()).getInsetsHelper().insetViewsWithStatusBarNow(toolbar);

        // The spans rely on the exact layout of the string resources: the first nine characters of
        // the faces prompt open the gallery, and its last seven switch to the library. For a
        // 40-character prompt the second span covers characters 33 to 40. A resource shorter than
        // the span would make setSpan throw.
        messageEmptyFacesPrompt = new SpannableStringBuilder(messageEmptyFacesString);
        messageEmptyFacesPrompt.setSpan(new LinkSpan(0, colorReflectBlue), 0, 9,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageEmptyFacesPrompt.setSpan(new LinkSpan(1, colorReflectBlue),
                messageEmptyFacesPrompt.length() - 7, messageEmptyFacesPrompt.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The last eleven characters of the empty-library message open the gallery picker.
        messageEmptyLibrarySpanned = new SpannableStringBuilder(messageEmptyLibrary);
        messageEmptyLibrarySpanned.setSpan(new LinkSpan(0, colorReflectBlue),
                messageEmptyLibrarySpanned.length() - 11, messageEmptyLibrarySpanned.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        textEmpty.setMovementMethod(LinkMovementMethod.getInstance());

        // The photo file is created in the app's files directory and exposed through the
        // FileProvider content URI. That URI is stored in currentPhotoUri before the camera starts
        // under request code 1. If the file cannot be created, no camera is launched.
        buttonTakePhoto.setOnClickListener(v -> {
            // take photo
            File imageFile = null;
            try {
                imageFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            if (imageFile != null) {
                currentPhotoUri = FileProvider.getUriForFile(requireContext(),
                        ReflectApp.AUTHORITY_FILE_PROVIDER, imageFile);
                Intent takePictureIntent = ContentUtils.getIntentForImageCapture(currentPhotoUri);
                ContentUtils.safeStartIntent(this, 1,
                        takePictureIntent);
            }
        });

        buttonChooseFromGallery.setOnClickListener(v -> ContentUtils.safeStartIntent(this,
                0,
                ContentUtils.getIntentForGalleryImage()));

        // Restores the query already held by the view model, so the text survives returning to
        // this screen.
        searchView.setSearchText(viewModel.getImageSearchQuery().getValue());
        // Focusing the bar does not edit in place: focus is dropped and FaceSearchFragment is
        // pushed with this fragment as its target. The parent must be a TabNavigationFragment, or
        // the cast fails.
        searchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
                searchView.clearSearchFocus();
                ((TabNavigationFragment) getParentFragment()).replaceFragmentToBackstackWithTarget(
                        FaceSearchFragment.newInstance(), FacesFragment.this, 0);
            }

            @Override
            public void onFocusCleared() {
            }
        });
        searchView.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.actionVoice) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // Speech input starts only when some activity resolves the intent, so a device
                // without a recognizer simply ignores the menu item.
                if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
                    startActivityForResult(intent, RC_VOICE_RECOGNITION);
                }
            }
        });

        // Null emissions are skipped, so the celebrity adapter keeps its last list.
        viewModel.getSwapCandidateImageList().observe(getViewLifecycleOwner(), list -> {
            if (list != null) {
                imageAdapter.submitList(list);
            }
        });

        // The search bar shows progress only while LOADING. FAILED switches the empty state to the
        // no-connection variant, and every other status recomputes the normal empty state.
        viewModel.getImageListStatus().observe(getViewLifecycleOwner(), status -> {
            if (status == ApiStatus.LOADING) {
                searchView.showProgress();
            } else {
                searchView.hideProgress();
            }
            switch (status) {
                case FAILED:
                    updateEmptyView(true);
                    break;
                default:
                    updateEmptyView();
                    break;
            }
        });

        toolbar.setNavigationOnClickListener(
                v -> requireFragmentManager().popBackStack()
        );

        segmentedControl.setTintColor(secondaryColor);
        segmentedControl.setOnCheckedChangeListener((group, checkedId) -> {
            if (searchView.getVisibility() == View.VISIBLE) {
                // The overflow menu is inflated after the next layout pass, and only when no menu
                // items exist yet, so repeated tab changes do not stack menus. The null check
                // covers a view that is already gone.
                searchView.post(() -> {
                    if (searchView == null) {
                        return;
                    }
                    if (searchView.getCurrentMenuItems() == null ||
                            searchView.getCurrentMenuItems().isEmpty()) {
                        searchView.inflateOverflowMenu(R.menu.menu_search);
                    }
                });
            }
            // RecyclerView registers its own observer on whatever adapter it shows, so
            // hasObservers can be true while emptyObserver is not registered. Unregistering it
            // then throws IllegalStateException, which the catch absorbs.
            try {
                if (facesAdapter.hasObservers()) {
                    facesAdapter.unregisterAdapterDataObserver(emptyObserver);
                }
                if (imageAdapter.hasObservers()) {
                    imageAdapter.unregisterAdapterDataObserver(emptyObserver);
                }
                if (libraryAdapter.hasObservers()) {
                    libraryAdapter.unregisterAdapterDataObserver(emptyObserver);
                }
            } catch (Exception e) {
            }
            // An unknown checked id leaves the previous adapter in place.
            if (checkedId == R.id.buttonFaces) {
                recyclerImages.setAdapter(facesAdapter);
            } else if (checkedId == R.id.buttonCelebrities) {
                recyclerImages.setAdapter(imageAdapter);
            } else if (checkedId == R.id.buttonLibrary) {
                recyclerImages.setAdapter(libraryAdapter);
            }
            // Refreshed at once for the new adapter, since registering the observer reports
            // nothing until the next data change.
            updateEmptyView();
            try {
                recyclerImages.getAdapter().registerAdapterDataObserver(emptyObserver);
            } catch (Exception e) {
            }
        });

        // Faces recognised in the target image are forwarded into FacesViewModel, which derives
        // the faces list from them.
        targetViewModel.getFaceRecognizedImageInfo().observe(getViewLifecycleOwner(),
                info -> viewModel.setOriginalFaces(info));

        viewModel.getFaceImages().observe(getViewLifecycleOwner(), faces -> {
            // Only the first delivery can redirect to celebrities, and only when no faces were
            // found. An empty list later stays on the current tab.
            if (firstTimeVisible) {
                firstTimeVisible = false;
                if (faces == null || faces.isEmpty()) {
                    segmentedControl.check(R.id.buttonCelebrities);
                }
            }
            facesAdapter.submitList(faces);
        });

        viewModel.getCachedFaces().observe(getViewLifecycleOwner(),
                images -> libraryAdapter.submitList(images));

        viewModel.getSwapFaceState().observe(getViewLifecycleOwner(), new Observer<SwapFaceUseCase.State>() {
            @Override
            public void onChanged(SwapFaceUseCase.State state) {
                // READY_TO_SWAP always forces the faces tab before the visibility handling below.
                if (state == SwapFaceUseCase.State.READY_TO_SWAP) {
                    segmentedControl.check(R.id.buttonFaces);
                }
                switch (state) {
                    case WAITING_FOR_IMAGE:
                    case SWAPPING:
                    case DONE:
                    case READY_TO_SWAP:
                        progressSwap.setVisibility(View.INVISIBLE);
                        recyclerImages.setEnabled(true);
                        recyclerImages.setAlpha(1.0f);
                        break;
                    // While the image is being prepared or uploaded, the list is dimmed to half
                    // opacity and disabled so no second choice starts.
                    case GETTING_SIGNED_URL:
                    case UPLOADING:
                    case ADDING_IMAGE:
                        progressSwap.setVisibility(View.VISIBLE);
                        recyclerImages.setEnabled(false);
                        recyclerImages.setAlpha(.5f);
                        break;
                    case FAILED:
                        progressSwap.setVisibility(View.INVISIBLE);
                        recyclerImages.setEnabled(true);
                        recyclerImages.setAlpha(1.0f);
                        // A second failure while the snackbar is still showing does not stack
                        // another one. resetSwap follows so that a failure is reported once.
                        if (snack == null || !snack.isShown()) {
                            snack = Snackbar.make(recyclerImages, R.string.message_no_network,
                                    Snackbar.LENGTH_LONG);
                            snack.getView()
                                    .setBackgroundColor(ContextCompat.getColor(requireContext(),
                                            R.color.reflectRed));
                            snack.setAnchorView(R.id.navigationTabs);
                            snack.setActionTextColor(ContextCompat.getColor(requireContext(),
                                    R.color.white));
                            snack.show();
                        }
                        viewModel.resetSwap();
                        break;
                }
            }
        });

        // Checked only after the listener exists, so the listener attaches facesAdapter and
        // emptyObserver; moving this line above the listener would leave the list without an
        // adapter.
        segmentedControl.check(R.id.buttonFaces);

        // Shows the could-not-find snackbar for each event the view model delivers.
        viewModel.getShowNoFacesSnackbar().observe(getViewLifecycleOwner(),
                new Event.EventObserver(object -> handleShowNoFacesSnackbarEvent(object)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. The camera case reads the URI stored before launch, and the
        // gallery case reads it from the returned intent. Both pass a null API id, so
        // returnResultToTarget takes the downsample-and-upload path.
        switch (requestCode) {
            case 1:
                if (resultCode == -1 && currentPhotoUri != null) {
                    returnResultToTarget(faceId, null, currentPhotoUri, true);
                }
                break;
            case 0:
                if (resultCode == -1 && data != null) {
                    returnResultToTarget(faceId, null, data.getData(), true);
                }
                break;
            case RC_VOICE_RECOGNITION:
                // The first recognised phrase becomes the query of a new FaceSearchFragment,
                // opened the same way as focusing the search bar.
                if (resultCode == -1) {
                    ArrayList<String> results = data.getStringArrayListExtra(
                            RecognizerIntent.EXTRA_RESULTS);
                    searchView.clearSearchFocus();
                    ((TabNavigationFragment) getParentFragment()).replaceFragmentToBackstackWithTarget(
                            FaceSearchFragment.newInstance(results.get(0),
                                    1), FacesFragment.this, 0);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A snackbar still on screen is dismissed so it does not linger over the next screen.
        if (snack != null && snack.isShown()) {
            snack.dismiss();
        }
    }

    @Override
    public void onImageClick(@NonNull ImageInfo imageInfo) {
        hideKeyboard();
        // Only non-celebrity picks are added to the face library cache.
        boolean cacheImage = !imageInfo.isCelebrity;
        returnResultToTarget(faceId, imageInfo.id, Uri.parse(imageInfo.imagePath), cacheImage);
    }

    @Override
    public void onImageClick(@NonNull ImageInfo imageInfo, boolean isLibraryImage) {
        // Tapping a library image asks whether to delete it from the cache instead of selecting
        // it. Any other image goes through the normal selection path.
        if (isLibraryImage) {
            new MaterialAlertDialogBuilder(requireContext())
                    .setMessage(R.string.faces_prompt_delete)
                    .setPositiveButton(R.string.text_yes, (dialog, which) -> viewModel.removeCachedFace(imageInfo.id))
                    .setNegativeButton(R.string.text_no, null)
                    .show();
        } else {
            onImageClick(imageInfo);
        }
    }

    private void showEmptyViews(boolean show) {
        recyclerImages.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        ViewCollections.set(emptyViews, ViewFunctions.VISIBILITY_SETTER, show ? View.VISIBLE : View.INVISIBLE);
        // On the faces tab the empty image is GONE rather than INVISIBLE, leaving only the text
        // prompt with its links.
        if (recyclerImages.getAdapter() == facesAdapter) {
            imageEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * createTempFile adds unique characters between prefix and suffix, so two photos taken in the
     * same second still get distinct files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = requireContext().getFilesDir();

        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    private void returnResultToTarget(String faceId, @Nullable String apiId,
                                      @NonNull Uri imagePath, boolean cacheImage) {
        // The swap state is reset first, so the new choice starts from a clean state whichever
        // path follows.
        viewModel.resetSwap();
        // With an API id the image is already known to the backend: it is optionally cached, set
        // on the target for faceId, and this screen is popped.
        if (apiId != null) {
            if (cacheImage) {
                viewModel.insertFaceToCache(apiId, imagePath.toString());
            }
            targetViewModel.setFaceImage(faceId, apiId, imagePath);
            requireFragmentManager().popBackStack();
        } else {
            // Downsample the picked image on a background thread and save it as a JPEG
            // for upload.
            File scaledImage = new File(requireContext().getFilesDir(),
                    "upload_image_" + System.currentTimeMillis() + ".jpeg");
            // Glide's get() blocks, so the load runs on a plain thread. CENTER_INSIDE scales the
            // image to fit within 1500 by 1500 while keeping its aspect ratio; a 4000 by 3000
            // photo ends up no larger than 1500 by 1125. It is then saved as JPEG at quality 75.
            new Thread(() -> {
                try (FileOutputStream fos = new FileOutputStream(scaledImage)) {
                    ((BitmapDrawable) GlideApp.with(this)
                            .load(imagePath)
                            .downsample(DownsampleStrategy.CENTER_INSIDE)
                            .submit(1500, 1500)
                            .get())
                            .getBitmap()
                            .compress(Bitmap.CompressFormat.JPEG, 75, fos);
                    // Set image file to send to API
                    viewModel.setImageFile(scaledImage);
                } catch (Exception e) {
                    // On any failure the partly written file is deleted and setImageFile is never
                    // called, so no upload starts.
                    e.printStackTrace();
                    scaledImage.delete();
                }
            }).start();
        }
    }

    private void updateEmptyView() {
        // The default case is the normal, connected empty state.
        updateEmptyView(false);
    }

    private void updateEmptyView(boolean notConnected) {
        // Observers can fire while the fragment is below STARTED, and the empty views are then
        // left untouched.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        Drawable drawable;
        CharSequence message;
        if (notConnected) {
            drawable = notConnectedDrawable;
            message = notConnectedMessage;
        } else {
            drawable = noResultsDrawable;
            // The message depends on the tab: a linked prompt for faces, a plain message for
            // celebrities, and the linked library message for anything else.
            if (recyclerImages.getAdapter() == facesAdapter) {
                message = messageEmptyFacesPrompt;
            } else if (recyclerImages.getAdapter() == imageAdapter) {
                message = noResultsMessage;
            } else {
                message = messageEmptyLibrarySpanned;
            }
        }
        // Image and text are replaced only when the shown adapter has no items; otherwise the list
        // is simply made visible again.
        if (recyclerImages.getAdapter().getItemCount() == 0) {
            imageEmpty.setImageDrawable(drawable);
            textEmpty.setText(message);
            Log.d("Faces", "updateEmptyView: " + recyclerImages.getAdapter() + " empty");
            showEmptyViews(true);
        } else {
            Log.d("Faces", "updateEmptyView: " + recyclerImages.getAdapter() + " not empty");
            showEmptyViews(false);
        }
    }

    private <T> void handleShowNoFacesSnackbarEvent(T object) {
        // The parameter only carries the event and is ignored. The new snackbar replaces the
        // field, so onStop still dismisses it, and the OK action with no listener just closes it.
        snack = Snackbar.make(recyclerImages, R.string.face_selection_message_could_not_find,
                Snackbar.LENGTH_LONG);
        snack.getView()
                .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.reflectRed));
        snack.setAnchorView(R.id.navigationTabs);
        snack.setActionTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        snack.setAction(R.string.text_ok, null);
        snack.show();
    }

    /**
     * Before leaving the screen, the keyboard is hidden and the search bar loses focus. Without a
     * view there is no window token to use, so it returns early.
     */
    private void hideKeyboard() {
        if (getView() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) requireContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        searchView.clearFocus();
    }
}
