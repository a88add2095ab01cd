/*
 * Lets the user pick a face image for a target face, from detected faces, swap candidates, a
 * cached face library, recent gallery photos, the full gallery or the camera, and hands the choice
 * back to the screen that opened it. FacesViewModel and FaceSelectionViewModel both come from the
 * target fragment, so this screen and its caller share them. A picked image that already has an id
 * goes straight to the target view model and the screen pops. A new image without an id is
 * downsampled to a JPEG file on a background thread and given to FacesViewModel, which drives the
 * swap state observed here. The tab strip can gain or lose its leading faces tab, so logical tab
 * indexes are mapped to positions through getTabAt.
 */
package tech.melrolin.app.screen.faces;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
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
import butterknife.OnClick;
import butterknife.ViewCollections;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tech.melrolin.app.CommonStateViewModel;
import tech.melrolin.app.MainActivity;
import tech.melrolin.app.R;
import tech.melrolin.app.ReflectApp;
import tech.melrolin.app.api.ApiStatus;
import tech.melrolin.app.api.ReflectApi;
import tech.melrolin.app.data.ImageInfo;
import tech.melrolin.app.screen.ReportImageDialogFragment;
import tech.melrolin.app.screen.facesearch.FaceSearchFragment;
import tech.melrolin.app.screen.faceselection.FaceLibraryImageAdapter;
import tech.melrolin.app.screen.faceselection.FaceSelectionViewModel;
import tech.melrolin.app.screen.faceselection.NoFacesFoundDialogFragment;
import tech.melrolin.app.screen.faceselection.NoInternetDialogFragment;
import tech.melrolin.app.screen.faceselection.SwapFaceUseCase;
import tech.melrolin.app.screen.settings.PremiumScreenFactory;
import tech.melrolin.app.screen.swap.SwapCandidateImageAdapter;
import tech.melrolin.app.screen.tabnavigation.TabNavigationFragment;
import tech.melrolin.app.util.AnyChangeAdapterDataObserver;
import tech.melrolin.app.util.ContentUtils;
import tech.melrolin.app.util.Event;
import tech.melrolin.app.util.GlideApp;
import tech.melrolin.app.util.ViewFunctions;

public class NewFacesFragment extends Fragment implements SwapCandidateImageAdapter.Listener, FaceLibraryImageAdapter.Listener {

  /**
   * Argument key for the id of the face being replaced; it is read into faceId in onCreate.
   */
  private static final String KEY_FACE_ID = "FacesFragment.faceId";
  /**
   * Saved-state key for the camera output URI.
   */
  private static final String KEY_PHOTO_URI = "NewFacesFragment.photoUri";
  /**
   * Request code for speech input; codes 0 and 1 are used for the gallery and the camera.
   */
  private static final int RC_VOICE_RECOGNITION = 10;
  private final Handler handler = new Handler();
  private CommonStateViewModel commonStateViewModel;
  @BindString(R.string.faces_segment_faces) String facesTabTitle;
  @BindString(R.string.message_no_results) String noResultsMessage;
  @BindString(R.string.message_no_network) String notConnectedMessage;
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.containerToolbar) View containerToolbar;
  @BindView(R.id.iconReport) View iconReport;
  @BindView(R.id.fabGallery) View fabGallery;
  @BindView(R.id.tabLayout) TabLayout tabLayout;
  @BindView(R.id.progressSwap) View progressSwap;
  @BindView(R.id.textEmpty) TextView textEmpty;
  @BindView(R.id.imageEmpty) ImageView imageEmpty;
  @BindViews({ R.id.textEmpty, R.id.imageEmpty }) List<View> emptyViews;
  @BindView(R.id.recyclerImages) RecyclerView recyclerImages;
  @BindView(R.id.recyclerRecent) RecyclerView recyclerRecent;
  @BindView(R.id.textEmptyRecent) TextView textEmptyRecent;

  /**
   * Both colour fields bind the same colour resource.
   */
  @BindColor(R.color.reflectBlue) int secondaryColor;
  @BindColor(R.color.reflectBlue) int colorReflectBlue;
  @BindColor(R.color.reflectBlueNew) int colorLink;

  /**
   * Holds the detected faces shown on the logical faces tab (0); its item count also drives that
   * tab's presence and title.
   */
  private SwapCandidateImageAdapter facesAdapter;
  /**
   * Adapter for the cached face library on logical tab 2; clicks report whether the item is
   * cached.
   */
  private FaceLibraryImageAdapter libraryAdapter;
  /**
   * Adapter for swap candidate images on logical tab 1; onReportClick reports the first item in
   * its list.
   */
  private SwapCandidateImageAdapter imageAdapter;
  /**
   * Horizontal recent-photos strip, wrapped with takePicture as the callback for starting the
   * camera.
   */
  private GalleryAdapterWrapper recentAdapter;
  private Snackbar snack;
  /**
   * Runs recent-image MediaStore queries off the main thread, one at a time; it is shut down in
   * onDestroy.
   */
  private ExecutorService executor = Executors.newSingleThreadExecutor();
  private Drawable notConnectedDrawable;
  private Drawable noResultsDrawable;
  private SpannableStringBuilder messageEmptyFacesPrompt;
  private SpannableStringBuilder messageEmptyLibrarySpanned;
  private SpannableStringBuilder permissionDeniedText;
  /**
   * Limits the automatic storage permission request to once per fragment instance.
   */
  private boolean permissionRequested;
  /**
   * Set when READY_TO_SWAP arrives before the faces tab exists; faceCountObserver selects the tab
   * once it has been added.
   */
  private boolean selectFacesTabPending;
  private FacesViewModel viewModel;
  private FaceSelectionViewModel targetViewModel;
  /**
   * Lets only the first face list delivered to this fragment decide whether to jump to the images
   * tab.
   */
  private boolean firstTimeVisible = true;
  /**
   * Logical tab index: 0 faces, 1 images, 2 library; it starts on images.
   */
  private int currentTab = 1;
  /**
   * URI the camera writes to, kept across recreation so the result in onActivityResult can still
   * be read.
   */
  private Uri currentPhotoUri;
  /**
   * Id of the target face, passed back as targetFaceId with every result.
   */
  private String faceId;
  /**
   * Refreshes the empty state of whichever adapter recyclerImages currently shows; onTabSelected
   * moves it between the adapters.
   */
  private final AnyChangeAdapterDataObserver emptyObserver = new AnyChangeAdapterDataObserver() {
    @Override
    public void onChanged() {
      updateEmptyView();
    }
  };

  /**
   * Built in onActivityCreated as the tab title plus " (%d)", so for example three faces give a
   * title ending in "(3)".
   */
  private String faceCountFormat;
  private final AnyChangeAdapterDataObserver faceCountObserver = new AnyChangeAdapterDataObserver() {
    @Override
    public void onChanged() {
      // When exactly one face is found and a swap is ready, that face is returned at once and no
      // tab is shown. The tab is not cached, because the last argument is true only for storing in
      // the library.
      if (facesAdapter.getItemCount() == 1
          && viewModel.getSwapFaceState().getValue() == SwapFaceUseCase.State.READY_TO_SWAP) {
        returnResultToTarget(faceId, facesAdapter.getCurrentList().get(0).id,
            Uri.parse(facesAdapter.getCurrentList().get(0).imagePath), true);
      } else {
        // With no faces, the tagged faces tab is removed. With some faces and no tagged first tab,
        // a tab tagged 0 is inserted at position 0, so the tag marks whether the faces tab is
        // present.
        if (facesAdapter.getItemCount() == 0) {
          if (Integer.valueOf(0).equals(tabLayout.getTabAt(0).getTag())) {
            tabLayout.removeTabAt(0);
          }
        } else {
          if (!Integer.valueOf(0).equals(tabLayout.getTabAt(0).getTag())) {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.faces_segment_faces).setTag(0),
                0);
          }
        }
        // The title shows the count only when there are faces; a pending request to select the tab
        // is handled once, here.
        if (Integer.valueOf(0).equals(tabLayout.getTabAt(0).getTag())) {
          getTabAt(0).setText(facesAdapter.getItemCount() == 0 ? facesTabTitle
              : String.format(faceCountFormat, facesAdapter.getItemCount()));
          if (selectFacesTabPending) {
            tabLayout.selectTab(getTabAt(0));
            selectFacesTabPending = false;
          }
        }
      }
    }
  };

  public NewFacesFragment() {
  }

  /**
   * Packs the target face id into the arguments so it survives fragment recreation.
   */
  public static NewFacesFragment newInstance(String faceId) {
    Bundle args = new Bundle();
    args.putString(NewFacesFragment.KEY_FACE_ID, faceId);
    NewFacesFragment fragment = new NewFacesFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable(KEY_PHOTO_URI, currentPhotoUri);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The camera may outlive this instance, so the photo's URI is kept with the saved state.
    if (savedInstanceState != null) {
      currentPhotoUri = savedInstanceState.getParcelable(KEY_PHOTO_URI);
    }
    if (getArguments() != null) {
      faceId = getArguments().getString(KEY_FACE_ID);
    }
    commonStateViewModel = ViewModelProviders.of(requireActivity()).get(CommonStateViewModel.class);
    // The FacesViewModel is scoped to the target fragment and built with the app database's face
    // DAO, so it outlives this screen and is shared with the caller.
    viewModel = ViewModelProviders.of(getTargetFragment(), new ViewModelProvider.Factory() {
      @NonNull
      @Override
      public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        ReflectApp app = (ReflectApp) requireActivity().getApplication();
        return (T) new FacesViewModel(app.getReflectDb().faceDao());
      }
    }).get(FacesViewModel.class);
    // The view model needs the target face id before any swap starts.
    viewModel.setTargetFaceId(faceId);
    // Response metrics from the swap use case are forwarded to the activity-scoped state for
    // logging.
    viewModel.getSwapFaceUseCase().logResponseMetricsData.observe(this,
        logResponseMetricsEvent -> commonStateViewModel.onLogResponseMetricsEvent(logResponseMetricsEvent));
    targetViewModel = ViewModelProviders.of(getTargetFragment()).get(FaceSelectionViewModel.class);
    imageAdapter = new SwapCandidateImageAdapter(GlideApp.with(this)).withListener(this);
    facesAdapter = new SwapCandidateImageAdapter(GlideApp.with(this)).withListener(this);
    libraryAdapter = new FaceLibraryImageAdapter(GlideApp.with(this)).withListener(this);
    // A tap in the recent strip logs a photo-library event, then goes through the same path as any
    // other image click.
    recentAdapter = GalleryAdapterWrapper.wrap(
        new SwapCandidateImageAdapter(GlideApp.with(this))
            .withListener(imageInfo -> {
                    commonStateViewModel.onLogPlainEvent(new String[]{"photo_library", null});
              onImageClick(imageInfo);
            })
            .withItemResIdOverride(R.layout.item_image_square_horizontal)
            .adjustRatio(false),
        this::takePicture);
    notConnectedDrawable =
        AppCompatResources.getDrawable(requireContext(), R.drawable.ic_no_connection);
    noResultsDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_empty);
  }

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.layout_faces_new, container, false);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    ((MainActivity) requireActivity()).getInsetsHelper().insetViewsWithStatusBarNow(containerToolbar);


    toolbar.setNavigationOnClickListener(
        view -> requireFragmentManager().popBackStack());

    // The prompt's string resource must contain at least two underlined ranges. The first becomes
    // a link to the gallery (0), the second a link to the library tab (1), each with the same
    // start and end as the underline it replaces.
    messageEmptyFacesPrompt = new SpannableStringBuilder(getText(R.string.faces_empty_prompt));
    UnderlineSpan[] underlineSpans = messageEmptyFacesPrompt.getSpans(0, messageEmptyFacesPrompt.length(), UnderlineSpan.class);
    int start = messageEmptyFacesPrompt.getSpanStart(underlineSpans[0]);
    int end = messageEmptyFacesPrompt.getSpanEnd(underlineSpans[0]);
    messageEmptyFacesPrompt.removeSpan(underlineSpans[0]);
    messageEmptyFacesPrompt.setSpan(new LinkSpan(0, colorLink), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    start = messageEmptyFacesPrompt.getSpanStart(underlineSpans[1]);
    end = messageEmptyFacesPrompt.getSpanEnd(underlineSpans[1]);
    messageEmptyFacesPrompt.removeSpan(underlineSpans[1]);
    messageEmptyFacesPrompt.setSpan(new LinkSpan(1, colorLink), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    // The library message's first underlined range becomes a gallery link (0).
    messageEmptyLibrarySpanned = new SpannableStringBuilder(getText(R.string.faces_empty_library));
    underlineSpans = messageEmptyLibrarySpanned.getSpans(0, messageEmptyLibrarySpanned.length(), UnderlineSpan.class);
    start = messageEmptyLibrarySpanned.getSpanStart(underlineSpans[0]);
    end = messageEmptyLibrarySpanned.getSpanEnd(underlineSpans[0]);
    messageEmptyLibrarySpanned.removeSpan(underlineSpans[0]);
    messageEmptyLibrarySpanned.setSpan(new LinkSpan(0, colorLink), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    // Without LinkMovementMethod, taps on the ClickableSpans would not reach LinkSpan.onClick.
    textEmpty.setMovementMethod(LinkMovementMethod.getInstance());

    // The permission message's first underlined range becomes a permission-request link (2).
    permissionDeniedText = new SpannableStringBuilder(getText(R.string.faces_permission_denied_message));
    underlineSpans = permissionDeniedText.getSpans(0, permissionDeniedText.length(), UnderlineSpan.class);
    start = permissionDeniedText.getSpanStart(underlineSpans[0]);
    end = permissionDeniedText.getSpanEnd(underlineSpans[0]);
    permissionDeniedText.removeSpan(underlineSpans[0]);
    permissionDeniedText.setSpan(new LinkSpan(2, colorLink), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    textEmptyRecent.setText(permissionDeniedText, TextView.BufferType.SPANNABLE);
    textEmptyRecent.setMovementMethod(LinkMovementMethod.getInstance());
    // Runs after layout so recyclerRecent has a real height, which is used as the start margin of
    // the message. The null check skips the work if the field was cleared before the posted task
    // ran.
    textEmptyRecent.post(() -> {
      if (textEmptyRecent == null) return;
      ConstraintSet set = new ConstraintSet();
      ConstraintLayout constraintLayout = (ConstraintLayout) textEmptyRecent.getParent();
      set.clone(constraintLayout);
      set.setMargin(textEmptyRecent.getId(), ConstraintSet.START, (int) recyclerRecent.getHeight());
      set.applyTo(constraintLayout);
    });

    viewModel.getSwapCandidateImageList().observe(getViewLifecycleOwner(), images -> {
      if (images != null) {
        imageAdapter.submitList(images);
      }
    });

    // A FAILED list status shows the no-connection icon and message; any other status re-evaluates
    // the normal empty state.
    viewModel.getImageListStatus().observe(getViewLifecycleOwner(), imageListStatus -> {
      switch (imageListStatus) {
        case FAILED:
          updateEmptyView(true);
          break;
        default:
          updateEmptyView();
          break;
      }
    });

    recyclerRecent.setAdapter(recentAdapter);
    recyclerImages.setAdapter(facesAdapter);
    // Tagging the first tab marks it as the faces tab; faceCountObserver relies on this tag when
    // it first runs at the end of this method.
    tabLayout.getTabAt(0).setTag(0);
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        // Turns the tab position into a logical index. With three tabs, position 1 gives 1 + 3 - 3
        // = 1 (images). With the faces tab removed, position 0 gives 0 + 3 - 2 = 1 (images).
        currentTab = tab.getPosition() + 3 - tabLayout.getTabCount();
        // unregisterAdapterDataObserver throws IllegalStateException for an observer that is not
        // registered. hasObservers only says whether any observer is, so the try absorbs that case
        // for the adapters not currently holding emptyObserver.
        try {
          if (facesAdapter.hasObservers()) facesAdapter.unregisterAdapterDataObserver(emptyObserver);
          if (imageAdapter.hasObservers()) imageAdapter.unregisterAdapterDataObserver(emptyObserver);
          if (libraryAdapter.hasObservers()) libraryAdapter.unregisterAdapterDataObserver(emptyObserver);
        } catch (Exception e) {
          // Ignored.
        }
        if (currentTab == 0) {
          recyclerImages.setAdapter(facesAdapter);
        } else if (currentTab == 1) {
          recyclerImages.setAdapter(imageAdapter);
        } else if (currentTab == 2) {
          recyclerImages.setAdapter(libraryAdapter);
        }
        // The empty state is refreshed for the newly shown adapter before it is observed, so
        // switching to an empty tab shows its message at once.
        updateEmptyView();
        try {
          recyclerImages.getAdapter().registerAdapterDataObserver(emptyObserver);
        } catch (Exception e) {
          // Ignore.
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {
      }
    });
    // Selecting the saved logical tab fires onTabSelected, which attaches the matching adapter.
    tabLayout.selectTab(getTabAt(currentTab));

    // Faces recognised in the target's image become the original faces in FacesViewModel.
    targetViewModel.getFaceRecognizedImageInfo().observe(getViewLifecycleOwner(), faceRecognizedImageInfo -> {
      viewModel.setOriginalFaces(faceRecognizedImageInfo);
    });

    viewModel.getFaceImages().observe(getViewLifecycleOwner(), faceImagesList -> {
      // On the first list only, an empty or null result switches to the images tab instead of
      // leaving an empty faces tab selected.
      if (firstTimeVisible) {
        firstTimeVisible = false;
        if (faceImagesList == null || faceImagesList.isEmpty()) {
          tabLayout.selectTab(getTabAt(1));
        }
      }
      facesAdapter.submitList(faceImagesList);
    });

    viewModel.getCachedFaces().observe(getViewLifecycleOwner(), faces -> {
      libraryAdapter.submitList(faces);
    });

    viewModel.getSwapFaceState().observe(getViewLifecycleOwner(), new Observer<SwapFaceUseCase.State>() {
      @Override
      public void onChanged(SwapFaceUseCase.State state) {
        // Recent photos can be tapped only while a swap is ready.
        recentAdapter.setEnabled(state == SwapFaceUseCase.State.READY_TO_SWAP);
        if (state == SwapFaceUseCase.State.READY_TO_SWAP) {
          // If the faces tab exists it is selected now; otherwise selection waits until
          // faceCountObserver adds it.
          if (Integer.valueOf(0).equals(tabLayout.getTabAt(0).getTag())) {
            tabLayout.selectTab(getTabAt(0));
          } else {
            selectFacesTabPending = true;
          }
        }
        switch (state) {
          case WAITING_FOR_IMAGE:
          case SWAPPING:
          case DONE:
          case READY_TO_SWAP:
            progressSwap.setVisibility(View.INVISIBLE);
            recyclerImages.setEnabled(true);
            recyclerImages.setAlpha(1);
            break;
          // While the URL is fetched, the image uploads or is added, the grid is disabled and
          // dimmed to half opacity behind the progress indicator.
          case GETTING_SIGNED_URL:
          case UPLOADING:
          case ADDING_IMAGE:
            progressSwap.setVisibility(View.VISIBLE);
            recyclerImages.setEnabled(false);
            recyclerImages.setAlpha(0.5f);
            break;
          case FAILED:
            progressSwap.setVisibility(View.INVISIBLE);
            recyclerImages.setEnabled(true);
            recyclerImages.setAlpha(1);
            // When no snackbar is showing, the no-internet dialog appears unless the add-image
            // response is an API error. In that error case the break leaves the switch, so
            // resetSwap is not called.
            if (snack == null || !snack.isShown()) {
              if (viewModel.getAddImageResponse().getValue() != null &&
                  viewModel.getAddImageResponse().getValue().getStatus() == ApiStatus.ERROR) {
                break;
              }
              NoInternetDialogFragment noInternetDialogFragment = new NoInternetDialogFragment();
              noInternetDialogFragment.show(requireFragmentManager(), null);
            }
            viewModel.resetSwap();
            break;
        }
      }
    });

    // The Event wrapper delivers each no-faces signal to the dialog once.
    viewModel.getShowNoFacesSnackbar().observe(getViewLifecycleOwner(), new Event.EventObserver<>(this::handleShowNoFacesSnackbarEvent));

    viewModel.getRecentImagesData()
    .observe(getViewLifecycleOwner(), recentImages -> {
      recentAdapter.submitList(recentImages);
    });

    // A newly picked image only refreshes the selection marks in the candidate grid.
    viewModel.getPickedImage().observe(getViewLifecycleOwner(), newImageInfoEvent -> {
      imageAdapter.updateSelection();
    });

    viewModel.getStoragePermissionState().observe(getViewLifecycleOwner(), permissionState -> {
      boolean granted = permissionState == PackageManager.PERMISSION_GRANTED;
      recyclerRecent.setEnabled(granted);
      recentAdapter.setEnabled(granted);
      textEmptyRecent.setVisibility(granted ? View.GONE : View.VISIBLE);
      fabGallery.setVisibility(granted ? View.VISIBLE : View.GONE);
      // Without storage access, the recent strip shows three bundled sample images through the
      // same query callback, and the gallery button is hidden.
      if (!granted) {
        // Set sample recent images.
        viewModel.onRecentImagesQueried(Arrays.asList(
            new ImageInfo(
                "img_sample01",
                ContentUtils.getUriForResourceId(R.drawable.img_sample01).toString()),
            new ImageInfo(
                "img_sample02",
                ContentUtils.getUriForResourceId(R.drawable.img_sample02).toString()),
            new ImageInfo(
                "img_sample03",
                ContentUtils.getUriForResourceId(R.drawable.img_sample03).toString())
        ));
      }
    });

    faceCountFormat = facesTabTitle + " (%d)";
    // Runs once by hand so the faces tab matches the current count before any change notification,
    // then keeps it updated; onDestroyView removes this registration.
    faceCountObserver.onChanged();
    facesAdapter.registerAdapterDataObserver(faceCountObserver);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      // Code 0 is the gallery pick. The picked URI has no face id, so it takes the upload path in
      // returnResultToTarget.
      case 0:
        if (resultCode == RESULT_OK && data != null) {
          commonStateViewModel.onLogPlainEvent(new String[]{"photo_library_all", null});
          returnResultToTarget(faceId, null, data.getData(), true);
        }
        break;
      case 1:
        // Code 1 is the camera. The photo is at currentPhotoUri, restored from saved state if the
        // fragment was recreated meanwhile.
        if (resultCode == RESULT_OK && currentPhotoUri != null) {
          commonStateViewModel.onLogPlainEvent(new String[]{"photo_camera", null});
          returnResultToTarget(faceId, null, currentPhotoUri, true);
        }
        break;
      case RC_VOICE_RECOGNITION:
        if (resultCode == RESULT_OK) {
          // The first recognised phrase opens face search, with this fragment as its target.
          ArrayList<String> texts = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
          ((TabNavigationFragment) getParentFragment())
              .replaceFragmentToBackstackWithTarget(FaceSearchFragment.newInstance(texts.get(0), 1), this, 0);
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // The first grant result updates the permission state whether or not access was granted.
    if (grantResults.length > 0) {
      viewModel.onStoragePermissionStateUpdated(grantResults[0]);
    }
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      maybeQueryRecentImages();
    } else if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      Intent intent = new Intent();
      intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
      Uri uri = Uri.fromParts("package", requireContext().getPackageName(), null);
      intent.setData(uri);
      startActivity(intent);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The observer is registered again in onActivityCreated, and registering an already registered
    // observer throws, so it must come off here.
    facesAdapter.unregisterAdapterDataObserver(faceCountObserver);
    selectFacesTabPending = false;
    // The adapters outlive the view, so they let go of the old lists here.
    recyclerImages.setAdapter(null);
    recyclerRecent.setAdapter(null);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stops the recent-image executor from taking new queries once the fragment is gone.
    executor.shutdown();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Each start rechecks storage permission and refreshes recent photos, so changes made in
    // settings are picked up.
    maybeQueryRecentImages();
  }

  @Override
  public void onStop() {
    super.onStop();
    // A visible snackbar is dismissed when the fragment stops.
    if (snack != null && snack.isShown()) snack.dismiss();
  }

  @Override
  public void onImageClick(ImageInfo image) {
    // Celebrity images are returned without being added to the face cache.
    returnResultToTarget(faceId, image.id, Uri.parse(image.imagePath), !image.isCelebrity);
  }

  @Override
  public void onImageClick(ImageInfo image, boolean isCached) {
    // A tap on a cached library face asks whether to delete it rather than selecting it; other
    // items are selected as usual.
    if (isCached) {
      new MaterialAlertDialogBuilder(requireContext())
          .setMessage(R.string.faces_prompt_delete)
          .setPositiveButton(R.string.text_yes, (dialog, which) -> viewModel.removeCachedFace(image.id))
          .setNegativeButton(R.string.text_no, null)
          .show();
    } else {
      onImageClick(image);
    }
  }

  private void showEmptyViews(boolean show) {
    recyclerImages.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    ViewCollections.set(emptyViews, ViewFunctions.VISIBILITY_SETTER, show ? View.VISIBLE : View.INVISIBLE);
    // On the faces tab the empty state is text only, even if updateEmptyView set an icon, and an
    // ordinary empty list shows no icon on any tab.
    if (recyclerImages.getAdapter() == facesAdapter || imageEmpty.getDrawable() == noResultsDrawable) {
      imageEmpty.setVisibility(View.GONE);
    }
  }

  private File createImageFile() throws IOException {
    // createTempFile adds its own unique part after this timestamped prefix, and the file goes in
    // the app's private files directory.
    String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
    return File.createTempFile(imageFileName, ".jpg", requireContext().getFilesDir());
  }

  /**
   * targetFaceId is the face being replaced; faceId is the chosen image's id, and null means a new
   * image that must be uploaded. The swap is reset first, so a new choice always starts from a
   * clean state.
   */
  private void returnResultToTarget(String targetFaceId, String faceId, Uri uri, boolean cacheFace) {
    viewModel.resetSwap();
    if (faceId != null) {
      if (cacheFace) {
        viewModel.insertFaceToCache(faceId, uri.toString());
      }
      targetViewModel.setFaceImage(targetFaceId, faceId, uri);
      // The pop is skipped after state is saved, because popping then would throw.
      if (!requireFragmentManager().isStateSaved()) {
        requireFragmentManager().popBackStack();
      }
    } else {
      // Downsample the picked image and save it as a JPEG file for upload. The millisecond
      // timestamp keeps each upload file distinct; the file is named while still attached.
      File file = new File(requireContext().getFilesDir(), "upload_image_" + System.currentTimeMillis() + ".jpeg");
      // Glide's blocking get must not run on the main thread, so decoding and compressing happen
      // on a new thread. CENTER_INSIDE scales the image to fit a 1500 by 1500 box without
      // upscaling, and the result is written as a JPEG at quality 75.
      new Thread(() -> {
          try (FileOutputStream out = new FileOutputStream(file)) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) GlideApp.with(this)
                .load(uri)
                .downsample(DownsampleStrategy.CENTER_INSIDE)
                .submit(1500, 1500)
                .get();
            bitmapDrawable.getBitmap().compress(Bitmap.CompressFormat.JPEG, 75, out);
            // Handing the finished file to the view model starts the upload side of the swap.
            viewModel.setImageFile(file);
          } catch (Exception e) {
            e.printStackTrace();
            // On any failure the partly written file is deleted and nothing is passed to the view
            // model.
            file.delete();
        }
      }).start();
    }
  }

  private void updateEmptyView() {
    updateEmptyView(false);
  }

  private void updateEmptyView(boolean isFailed) {
    // Skipped before the fragment has started, when the bound views may not be ready yet.
    if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;
    Drawable emptyIcon = isFailed ? notConnectedDrawable : noResultsDrawable;
    // A failure always shows the no-connection text. Otherwise the text follows the shown adapter:
    // a linked prompt for faces, a plain no-results message for images, a linked library message
    // for the library.
    CharSequence emptyText = isFailed ? notConnectedMessage
        : recyclerImages.getAdapter() == facesAdapter ? messageEmptyFacesPrompt
        :  recyclerImages.getAdapter() == imageAdapter ? noResultsMessage
        : messageEmptyLibrarySpanned;
    if (recyclerImages.getAdapter().getItemCount() == 0) {
      // The icon is shown only for the no-connection case. For example, an empty images tab shows
      // only the no-results text with no icon.
      imageEmpty.setVisibility(emptyIcon == noResultsDrawable ? View.GONE : View.VISIBLE);
      imageEmpty.setImageDrawable(emptyIcon);
      textEmpty.setText(emptyText);
      Log.d("Faces", "updateEmptyView: " + recyclerImages.getAdapter() + " empty");
      showEmptyViews(true);
    } else {
        Log.d("Faces", "updateEmptyView: " + recyclerImages.getAdapter() + " not empty");
      showEmptyViews(false);
    }
  }

  private <T> void handleShowNoFacesSnackbarEvent(T notUsed) {
    NoFacesFoundDialogFragment dialogFragment = new NoFacesFoundDialogFragment();
    dialogFragment.show(requireFragmentManager(), null);
  }

  /**
   * Runs on the executor thread. It reads the id and size of external images, newest taken first,
   * and builds each content URI by appending the id to the external images URI.
   */
  private void queryRecentImages(Context context) {
    String[] projection = new String[]{
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.WIDTH,
        MediaStore.Images.Media.HEIGHT
    };
    List<ImageInfo> imageInfoList = new ArrayList<>();
    try (Cursor cursor = MediaStore.Images.Media.query(
        context.getContentResolver(),
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        projection,
        null,
        MediaStore.Images.Media.DATE_TAKEN + " DESC"
    )) {
      // The loop stops after 50 images, so the strip holds at most the 50 newest photos.
      if (cursor.moveToFirst()) {
        while (!cursor.isAfterLast()) {
          int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
          int widthColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
          int heightColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
          {
            long id = cursor.getLong(idColumn);
            Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(id))
                .build();
            imageInfoList.add(new ImageInfo(contentUri.toString(), cursor.getInt(widthColumn), cursor.getInt(heightColumn)));
          }
          cursor.moveToNext();
          if (imageInfoList.size() >= 50) break;
        }
      }
    } finally {
      // The finally block hands over the list even if the query throws, so the strip gets an empty
      // or partial list rather than none.
      viewModel.onRecentImagesQueried(imageInfoList);
    }
  }

  @OnClick(R.id.iconSearch)
  void onSearchIconClick() {
    // Users without an active pro subscription get the premium screen, whose variant comes from
    // Remote Config, instead of search.
    if (!Boolean.TRUE.equals(commonStateViewModel.getProSubscriptionIsActive().getValue())) {
      FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
      String variant = firebaseRemoteConfig.getString("premium_screen_variant");
      ((MainActivity)requireActivity()).replaceFragmentToBackstack(
              PremiumScreenFactory.newPremiumFragmentInstance(variant));
      return;
    }
    ((TabNavigationFragment) getParentFragment())
        .replaceFragmentToBackstackWithTarget(FaceSearchFragment.newInstance(null, 1), this, 0);
  }

  @OnClick(R.id.fabGallery)
  void onGalleryClick() {
    // Request code 0 sends the gallery result to the upload path in onActivityResult.
    ContentUtils.safeStartIntent(this, 0, ContentUtils.getIntentForGalleryImage());
  }

  private void takePicture() {
    // If the file cannot be created, the camera is not started and no URI is stored.
    File photoFile = null;
    try {
      photoFile = createImageFile();
    } catch (IOException ex) {
    }
    if (photoFile != null) {
      // The file is exposed through the app's FileProvider authority so the camera app can write
      // to it; the URI is kept for the result with request code 1.
      currentPhotoUri = FileProvider.getUriForFile(
              requireContext(),
          ReflectApp.AUTHORITY_FILE_PROVIDER,
          photoFile);
      ContentUtils.safeStartIntent(this, 1, ContentUtils.getIntentForImageCaptureFrontal(currentPhotoUri));
    }
  }

  /**
   * Link inside the empty-state and permission texts. textId picks the action: 0 opens the
   * gallery, 1 switches to the library tab, and any other value asks for storage permission.
   */
  class LinkSpan extends ClickableSpan {
    private int textId;
    private int color;
    public LinkSpan(int textId, int color){
      this.textId = textId;
      this.color = color;
    }

    @Override
    public void onClick(View v) {
      if (textId == 0) {
        ContentUtils.safeStartIntent(NewFacesFragment.this, 0, ContentUtils.getIntentForGalleryImage());
      } else if (textId == 1) {
        tabLayout.selectTab(getTabAt(2));
      } else {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
      }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
      // Draws the link underlined in the link colour, in place of the underline that was removed.
      ds.setUnderlineText(true);
      ds.setColor(color);
    }
  }

  /**
   * Maps a logical index to a tab position by shifting by the number of missing tabs. Logical 2 is
   * position 2 with three tabs and position 1 with two.
   */
  private TabLayout.Tab getTabAt(int index) {
    return tabLayout.getTabAt(index + 3 - tabLayout.getTabCount());
  }

  /**
   * The permission state is sent to the view model before branching, so the strip shows real
   * photos or samples to match.
   */
  private void maybeQueryRecentImages() {
    int storagePermissionState = ContextCompat.checkSelfPermission(
        requireContext(),
        Manifest.permission.WRITE_EXTERNAL_STORAGE);
    viewModel.onStoragePermissionStateUpdated(storagePermissionState);
    if (storagePermissionState == PackageManager.PERMISSION_GRANTED) {
      executor.submit(() -> {
        queryRecentImages(requireContext());
      });
    } else if (!permissionRequested) {
      // The request happens once per instance; later calls without permission only update the
      // state.
      requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
      permissionRequested = true;
    }
  }

  @OnClick(R.id.iconReport)
  void onReportClick() {
    // Reports the first candidate image as a face report, if there is one.
    if (!imageAdapter.getCurrentList().isEmpty()) {
      ReportImageDialogFragment.newInstance(imageAdapter.getCurrentList().get(0).id, ReflectApi.REPORT_KIND_FACE, null)
            .show(requireActivity().getSupportFragmentManager(), null);
    }
  }

}
