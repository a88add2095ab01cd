/*
 * Shows a chosen photo, draws a tappable box over each face found in it, and drives a face swap
 * through FaceSelectionViewModel. The arguments give the image URI and, when the image is already
 * on the server, its id. Once Glide has loaded the fitted bitmap, the layout-ready flag is set; in
 * the WAITING_FOR_IMAGE state the view model then gets either a downsampled JPEG, written on a
 * background thread, or the existing id. Observers map swap states to the progress group and
 * buttons, place face boxes by mapping server coordinates onto the displayed bitmap, and route box
 * taps to NewFacesFragment. When the view model reports a finished swap, the result file is
 * downloaded, saved to history and shown in SwappedFragment.
 */
package tech.melrolin.app.screen.faceselection;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tech.melrolin.app.CommonStateViewModel;
import tech.melrolin.app.MainActivity;
import tech.melrolin.app.R;
import tech.melrolin.app.api.ApiStatus;
import tech.melrolin.app.api.ReflectApi;
import tech.melrolin.app.data.FaceInfo;
import tech.melrolin.app.data.FaceRecognizedImageInfo;
import tech.melrolin.app.data.ImageFace;
import tech.melrolin.app.screen.ReportImageDialogFragment;
import tech.melrolin.app.screen.faces.NewFacesFragment;
import tech.melrolin.app.screen.swapped.SwappedFragment;
import tech.melrolin.app.screen.tabnavigation.TabNavigationFragment;
import tech.melrolin.app.util.Event;
import tech.melrolin.app.util.GlideApp;

public class FaceSelectionFragment extends Fragment {
    private static final String TAG = "FaceSelectionFragment";

    /**
     * Argument keys read back in onCreate; the id key is written only when an id is given, so
     * getString returns null for a local image.
     */
    private static final String KEY_IMAGE_ID = "FaceSelectionFragment.imageId";
    private static final String KEY_IMAGE_URI = "FaceSelectionFragment.imageUri";

    /**
     * Request codes passed with the target fragment when other screens are opened;
     * RC_DISMISS_GOES_BACK is the only one handled here, in onActivityResult, and it pops this
     * screen.
     */
    public static final int RC_SELECT_FACE = 20;
    public static final int RC_SELECT_FACE_FOR_ALL = 21;
    public static final int RC_DISMISS_GOES_BACK = 22;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id.buttonDoSwap)
    Button buttonDoSwap;
    @BindView(R.id.groupProgress)
    Group groupProgress;
    @BindView(R.id.textProgress)
    TextView textProgress;
    @BindView(R.id.buttonSwapAll)
    Button buttonSwapAll;
    @BindView(R.id.iconReport)
    View iconReport;

    @BindDimen(R.dimen.offset_text_underline)
    float textUnderlineOffset;
    @BindDimen(R.dimen.size_dash_text_underline)
    float textUnderlineDashSize;
    @BindDimen(R.dimen.width_stroke_text_underline)
    float textUnderlineStrokeWidth;
    @BindColor(R.color.reflectBlue)
    int reflectBlueColor;
    @BindColor(R.color.colorBlueGradientStart)
    int colorGradientStart;
    @BindColor(R.color.colorBlueGradientEnd)
    int colorGradientEnd;
    @BindDimen(R.dimen.radius_tooltip_corner_round)
    int tooltipCornerRadius;
    @BindDimen(R.dimen.padding_tooltip_vertical)
    int tooltipPaddingV;
    @BindDimen(R.dimen.padding_tooltip_horizontal)
    int tooltipPaddingH;

    /**
     * Null for a local image that still has to be uploaded; non-null means the server already has
     * the image, which also enables the report icon.
     */
    private String imageId;
    Uri imageUri;

    FaceSelectionViewModel viewModel;

    private CommonStateViewModel commonStateViewModel;
    /**
     * Copy of the fitCenter-loaded bitmap, taken in onResourceReady before layoutReady becomes
     * true; displayFaces reads its size to find where the image sits inside imageView, so it must
     * be set before any faces are drawn.
     */
    private Bitmap fittedBitmap;
    /**
     * Created when the fragment is constructed, so posted work runs on the main thread; Glide
     * listeners use it to touch views and fragments.
     */
    final Handler handler = new Handler();
    /**
     * Tooltip currently shown over a face box; reset to null by its onHide callback so that a
     * later event can create a new one.
     */
    private ViewTooltip.TooltipView tooltip;
    /**
     * Snackbar from the no-faces path; once set, onFaceDetectionComplete shows neither a new
     * snackbar nor the tooltip.
     */
    private Snackbar snack;
    private Bitmap bitmapToUpload;
    @BindDimen(R.dimen.margin_selection_box)
    float selectionBoxMargin;

    /**
     * Starts the screen for a local image with no server id, so the image is uploaded and no
     * report icon is shown.
     */
    public static FaceSelectionFragment newInstance(Uri uri) {
        return newInstance(null, uri);
    }

    public static FaceSelectionFragment newInstance(String imageId, Uri imageUri) {

        Bundle args = new Bundle();

        if (!(imageId == null)) {
            args.putString(KEY_IMAGE_ID, imageId);
        }
        args.putParcelable(KEY_IMAGE_URI, imageUri);

        FaceSelectionFragment fragment = new FaceSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The common state model is scoped to the activity and shared with other screens; the
        // selection model is scoped to this fragment, so its state survives view re-creation while
        // the fragment stays on the back stack.
        commonStateViewModel = ViewModelProviders.of(requireActivity()).get(CommonStateViewModel.class);
        viewModel = ViewModelProviders.of(this).get(FaceSelectionViewModel.class);

        // Observed with the fragment as owner rather than the view, because onCreate runs before
        // any view exists; each metrics response is passed on to the shared model.
        viewModel.getSwapFaceUseCase().logResponseMetricsData.observe(this, response -> {
            commonStateViewModel.onLogResponseMetricsEvent(response);
        });

        if (getArguments() != null) {
            imageId = getArguments().getString(KEY_IMAGE_ID);
            imageUri = getArguments().getParcelable(KEY_IMAGE_URI);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Cleared on every view inflation so that face boxes are not drawn until the new image has
        // loaded and fittedBitmap matches it.
        viewModel.setLayoutReady(false);
        return inflater.inflate(R.layout.fragment_face_selection, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) requireActivity()).getInsetsHelper().insetViewsWithStatusBarNow(toolbar);
        // Back navigation only pops this fragment; the view model keeps its state while the
        // fragment instance lives.
        toolbar.setNavigationOnClickListener(v -> requireFragmentManager().popBackStack());
        iconReport.setVisibility(shouldDisplayReportIcon() ? View.VISIBLE : View.GONE);

        GlideApp.with(this)
                .load(imageUri)
                .fitCenter()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure in its usual way; the
                        // layout never becomes ready, so no faces are drawn.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Only a BitmapDrawable gives a bitmap to measure; for any other drawable
                        // the layout-ready flag stays false.
                        if (resource instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            // A non-mutable copy kept for its dimensions, held by this fragment
                            // independently of the drawable shown in imageView.
                            fittedBitmap = bitmap.copy(bitmap.getConfig(), false);
                            viewModel.setLayoutReady(true);

                            // Upload starts only from the initial state, so a reload of the image
                            // later, for example after view re-creation, does not send it again.
                            if (viewModel.getSwapFaceState().getValue() == SwapFaceUseCase.State.WAITING_FOR_IMAGE) {
                                if (imageId == null || imageId.isEmpty()) {
                                    // Saves a downsampled copy of the image for upload. The
                                    // timestamp gives each upload a distinct file, so a later
                                    // upload does not overwrite one still being sent. The file is
                                    // named here, while the fragment is still attached.
                                    File saveFile = new File(requireContext().getFilesDir(), "upload_image_" + System.currentTimeMillis() + ".jpeg");
                                    // Glide's blocking get() must not run on the main thread, so
                                    // the resize and write happen on a plain thread.
                                    new Thread(() -> {
                                        try (FileOutputStream os = new FileOutputStream(saveFile)) {
                                            // CENTER_INSIDE fits the image inside 1500 by 1500
                                            // without enlarging it; a 4000 by 3000 photo is
                                            // reduced by 1500/4000 = 0.375 to about 1500 by 1125.
                                            Bitmap b = ((BitmapDrawable) GlideApp.with(FaceSelectionFragment.this)
                                                    .load(imageUri)
                                                    .downsample(DownsampleStrategy.CENTER_INSIDE)
                                                    .submit(1500, 1500)
                                                    .get()).getBitmap();
                                            b.compress(Bitmap.CompressFormat.JPEG, 75, os);
                                            // The view model gets the file only after a full write
                                            // at JPEG quality 75; on any exception the partial
                                            // file is deleted and no file is handed over.
                                            viewModel.setImageFile(saveFile);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            saveFile.delete();
                                        }
                                    }).start();
                                } else {
                                    // The server already holds this image, so its id replaces the
                                    // upload step.
                                    viewModel.setImageId(imageId);
                                }
                            }
                        }

                        // False lets Glide still place the drawable into imageView after this
                        // listener has run.
                        return false;
                    }
                }).into(imageView);

        viewModel.getShowNoFacesSnackbar().observe(getViewLifecycleOwner(), new Event.EventObserver<>(v -> handleShowNoFacesSnackbarEvent(v)));

        viewModel.getAlertNoInternetEvent().observe(getViewLifecycleOwner(), v -> handleAlertNoInternetEvent(v));

        viewModel.getSwapFaceState().observe(getViewLifecycleOwner(), swapFaceState -> {
            switch (swapFaceState) {
                // The three pre-detection states share one message; INVISIBLE rather than GONE
                // keeps the buttons' space in the layout so nothing shifts when they return.
                case WAITING_FOR_IMAGE:
                case GETTING_SIGNED_URL:
                case UPLOADING:
                    textProgress.setText(R.string.face_selection_uploading_photo);
                    groupProgress.setVisibility(View.VISIBLE);
                    buttonDoSwap.setVisibility(View.INVISIBLE);
                    buttonSwapAll.setVisibility(View.INVISIBLE);
                    break;

                case ADDING_IMAGE:
                    textProgress.setText(R.string.face_selection_detecting_faces);
                    groupProgress.setVisibility(View.VISIBLE);
                    buttonDoSwap.setVisibility(View.INVISIBLE);
                    buttonSwapAll.setVisibility(View.INVISIBLE);
                    break;

                case READY_TO_SWAP:
                    groupProgress.setVisibility(View.GONE);
                    buttonDoSwap.setVisibility(View.VISIBLE);
                    buttonSwapAll.setVisibility(View.VISIBLE);
                    break;

                case SWAPPING:
                    textProgress.setText(R.string.face_selection_swapping);
                    groupProgress.setVisibility(View.VISIBLE);
                    buttonDoSwap.setVisibility(View.INVISIBLE);
                    buttonSwapAll.setVisibility(View.INVISIBLE);
                    break;

                // alertNoInternet raises the event observed above, which leads to
                // handleAlertNoInternetEvent.
                case FAILED:
                    groupProgress.setVisibility(View.GONE);
                    buttonDoSwap.setVisibility(View.INVISIBLE);
                    buttonSwapAll.setVisibility(View.INVISIBLE);
                    viewModel.alertNoInternet();
                    break;

                // Only raises an event; the download and navigation are handled by the
                // imageSwapped observer below.
                case DONE:
                    viewModel.fireImageSwappedEvent();
                    break;
            }
        });

        viewModel.getLayoutReady().observe(getViewLifecycleOwner(), ready -> {
            // Removes previous observers before observing again
            viewModel.getFaceRecognizedImageInfo().removeObservers(getViewLifecycleOwner());

            // Face info is observed only once fittedBitmap exists, because displayFaces reads its
            // size.
            if (ready) {
                viewModel.getFaceRecognizedImageInfo().observe(
                        getViewLifecycleOwner(), (FaceRecognizedImageInfo info) -> {
                            displayFaces(info);
                        });
            }
        });

        viewModel.getImageSwapped().observe(getViewLifecycleOwner(), new Event.EventObserver<>(v -> {
            viewModel.setMemeCreatedState(false);

            String imagePath = null;
            if (viewModel.getSwapResponse() != null) {
                imagePath = viewModel.getSwapResponse().getImagePath();
            }

            // With no swap response or no path, the event ends here and prepareForNextSwap is not
            // called.
            if (imagePath == null) {
                return;
            }

            // download fetches the result into a local file instead of decoding it, so the file
            // itself can go to history.
            GlideApp.with(this)
                    .download(imagePath)
                    .listener(new RequestListener<File>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                            // The listener of a submitted request may run off the main thread, so
                            // the toast is posted to the view and skipped once the fragment has
                            // lost its view or context.
                            if (getView() != null) {
                                getView().post(() -> {
                                    if (getContext() != null) {
                                        Toast.makeText(getContext(), R.string.message_no_network, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            viewModel.prepareForNextSwap();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                            // Fragment and view work is moved to the main thread through handler.
                            handler.post(() -> {
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).saveImageToHistory(resource, Uri.parse((String) model).getLastPathSegment());
                                }
                                // The target fragment lets SwappedFragment reach back to this
                                // screen; it is shown with the original image URI.
                                SwappedFragment fragment = SwappedFragment.newInstance(imageUri);
                                fragment.setTargetFragment(FaceSelectionFragment.this, 0);
                                ((TabNavigationFragment) getParentFragment()).replaceFragmentToBackstack(fragment);
                                viewModel.prepareForNextSwap();
                            });
                            return false;
                        }
                    }).submit();
        }));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both no-faces and no-internet dialogs target this code, so dismissing either leaves this
        // screen.
        if (requestCode == RC_DISMISS_GOES_BACK) {
            if (getFragmentManager() != null) {
                // Popping the back stack after state has been saved is not allowed, so the request
                // is dropped in that case.
                if (!getFragmentManager().isStateSaved()) {
                    getFragmentManager().popBackStack();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds one FaceInfo per detected face, indexed from 0 with no image yet, and either prompts
     * for a face tap or shows a blocking no-faces message.
     */
    private void onFaceDetectionComplete(List<Object> faces) {
        // Results arriving while the fragment is stopped, or before the image has loaded, are
        // ignored.
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        if (fittedBitmap == null) {
            return;
        }
        if (!faces.isEmpty()) {
            List<FaceInfo> faceList = new ArrayList<>(faces.size());
            for (int i = 0; i < faces.size(); i++) faceList.add(new FaceInfo(i, null));
            viewModel.setFaceList(faceList);
        } else {
            viewModel.setFaceList(Collections.emptyList());
        }

        // Only the first call that finds no faces creates the snackbar; once it exists, later
        // calls update the face list and return.
        if (snack != null) {
            return;
        }
        if (!faces.isEmpty()) {
            viewModel.showFaceTooltip();
        } else {
            // Indefinite and not swipeable, so the only way out is the OK action, which leaves
            // this screen.
            snack = Snackbar.make(imageView, R.string.face_selection_message_could_not_find, BaseTransientBottomBar.LENGTH_INDEFINITE);
            snack.getView().setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.reflectRed));
            snack.setAnchorView(R.id.navigationTabs);
            snack.setActionTextColor(ContextCompat.getColor(requireContext(), R.color.white));
            snack.setAction(R.string.text_ok, v -> {
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            });
            snack.setBehavior(new Snackbar.Behavior() {
                @Override
                public boolean canSwipeDismissView(View child) {
                    return false;
                }
            });
            snack.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Closes transient UI so that it is not left attached while the fragment is not visible.
        if (snack != null && snack.isShown()) {
            snack.dismiss();
        }

        if (tooltip != null) {
            tooltip.close();
        }
    }

    /**
     * The box's tag is the face id set in displayFaces; the chosen face comes back with
     * RC_SELECT_FACE.
     */
    private void onSelectionBoxClick(View v) {
        ((TabNavigationFragment) getParentFragment()).replaceFragmentToBackstackWithTarget(
                NewFacesFragment.newInstance((String) v.getTag()),
                this, RC_SELECT_FACE);
    }

    /**
     * Passes a null face id with RC_SELECT_FACE_FOR_ALL, so one chosen face applies to every face
     * in the photo.
     */
    @SuppressWarnings("UnusedParameters")
    @OnClick(R.id.buttonSwapAll)
    void onSwapAllClick() {
        ((TabNavigationFragment) getParentFragment()).replaceFragmentToBackstackWithTarget(
                NewFacesFragment.newInstance(null),
                this, RC_SELECT_FACE_FOR_ALL);
    }

    @SuppressWarnings("UnusedParameters")
    @OnClick(R.id.buttonDoSwap)
    void onSwapClick() {
        // The swap is requested first, with the purchase data from the shared model; the checks
        // below only decide what else the screen shows.
        viewModel.swap(
                commonStateViewModel.getPurchaseSku(), commonStateViewModel.getPurchaseToken());

        if (viewModel.getFaceData().getValue() == null) {
            return;
        }

        // Stays 1 only if no face has an image, because any face with an imageUri ANDs it to 0; an
        // empty list also leaves it at 1.
        int unselectedCount = 1;

        for (FaceInfo faceInfo : viewModel.getFaceData().getValue()) {
            unselectedCount &= faceInfo.imageUri != null ? 0 : 1;
        }

        // With nothing selected the tooltip prompts the user to tap a face; otherwise the result
        // screen is opened.
        if (unselectedCount != 0) {
            viewModel.showFaceTooltip();
        } else {

            SwappedFragment fragment = SwappedFragment.newInstance(imageUri);
            fragment.setTargetFragment(this, 0);
            ((TabNavigationFragment) getParentFragment()).replaceFragmentToBackstack(fragment);
        }
    }

    /**
     * Places one selection box per face in the server's info, reusing boxes found by their face-id
     * tag, then sets the box thumbnail and clear button from the view model's mapping.
     */
    private void displayFaces(FaceRecognizedImageInfo info) {
        if (info == null) {
            return;
        }
        Bitmap bitmap = fittedBitmap;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        ConstraintLayout container = (ConstraintLayout) getView();
        for (ImageFace f : info.faces.values()) {
            // Reuses views that have already been added
            View v = container.findViewWithTag(f.id);
            if (v == null) {
                v = LayoutInflater.from(requireContext()).inflate(R.layout.layout_selection_box, container, false);
                v.setId(View.generateViewId());
                v.setTag(f.id);
                v.setOnClickListener(view -> {
                    onSelectionBoxClick(view);
                });
                v.findViewById(R.id.buttonClear).setOnClickListener(view -> {
                    // The clear button sits inside the box, so its parent's tag is the face id
                    // whose image is removed.
                    viewModel.setFaceImage((String)((View)view.getParent()).getTag(), null, null);
                });
                container.addView(v);
            }

            // Calculates box location from info
            RectF rect = new RectF(
                    (float) f.bbox[0][0],
                    (float) f.bbox[0][1],
                    (float) f.bbox[1][0],
                    (float) f.bbox[1][1]);

            // Origin is the image size the face coordinates refer to; target is where the
            // fitCenter bitmap sits, centred inside imageView.
            RectF origin = new RectF(0, 0, info.width, info.height);
            RectF target = new RectF(
                    (imageView.getWidth() - bitmapWidth) / 2f,
                    (imageView.getHeight() - bitmapHeight) / 2f,
                    (imageView.getWidth() - bitmapWidth) / 2f + bitmap.getWidth(),
                    (imageView.getHeight() - bitmapHeight) / 2f + bitmap.getHeight()
            );

            Matrix matrix = new Matrix();
            // CENTER keeps the aspect ratio; for example, with a 2000 by 1500 origin and a 1080 by
            // 810 bitmap in a 1080 by 1600 view, the target top is (1600 - 810) / 2 = 395 and the
            // scale is 0.54, so a face from (1000, 500) to (1400, 900) maps to (540, 665) to (756,
            // 881).
            matrix.setRectToRect( origin, target, Matrix.ScaleToFit.CENTER );
            matrix.mapRect(rect);

            // Sets box location
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(container);
            // Offsets are measured from imageView's top and start edges, matching the target rect,
            // and the box grows by the margin on every side.
            constraintSet.connect(v.getId(), ConstraintSet.TOP, R.id.imageView, ConstraintSet.TOP, (int) (rect.top - selectionBoxMargin));
            constraintSet.connect(v.getId(), ConstraintSet.START, R.id.imageView, ConstraintSet.START, (int) (rect.left - selectionBoxMargin));
            constraintSet.constrainWidth(v.getId(), (int) (rect.width() + selectionBoxMargin * 2));
            constraintSet.constrainHeight(v.getId(), (int) (rect.height() + selectionBoxMargin * 2));
            constraintSet.applyTo(container);

            Pair thumbnail = viewModel.getFaceSwapImage(f.id);
            // Second of the pair is the chosen face image's Uri; when present it drives the
            // activated look, the clear button and the thumbnail.
            boolean hasImage = thumbnail != null && thumbnail.second != null;
            v.setActivated(hasImage);
            if (hasImage) {
                v.findViewById(R.id.buttonClear).setVisibility(View.VISIBLE);
                GlideApp.with(this)
                        .load((Uri) thumbnail.second)
                        .centerCrop()
                        .into((ImageView) v.findViewById(R.id.imageFace));
            } else {
                v.findViewById(R.id.buttonClear).setVisibility(View.GONE);
                // Clearing the Glide request stops a pending load from later filling a reused box
                // with an outdated face.
                GlideApp.with(this)
                        .clear((ImageView) v.findViewById(R.id.imageFace));
            }
        }

        // Auto swap on first selection when every face already has an image
        if (viewModel.isFirstSelection()
                && info.faces.size() == viewModel.getFaceMappingValidEntriesCount()) {
            viewModel.setFirstSelection(false);
            viewModel.swap(commonStateViewModel.getPurchaseSku(), commonStateViewModel.getPurchaseToken() );
        } else {
            // Swap-all is hidden when the photo has fewer than two faces; it is never made visible
            // again here, only by the READY_TO_SWAP state.
            if (info.faces.size() < 2) {
                buttonSwapAll.setVisibility(View.INVISIBLE);
            }
            buttonDoSwap.setEnabled(!viewModel.isFaceMappingEmpty());
            // displayFaces runs on every face-info update, so the old observer is removed first to
            // avoid showing the tooltip more than once per event.
            viewModel.getShowFaceTooltip().removeObservers(getViewLifecycleOwner());

            viewModel.getShowFaceTooltip().observe(getViewLifecycleOwner(), new Event.EventObserver<>(voidContent -> handleShowTooltipEvent(voidContent)));
        }
    }

    /**
     * Variant for a plain face list: when shouldProceedToSwap holds, it opens the result screen
     * instead of drawing boxes; otherwise it updates each box's thumbnail from the face's
     * imageUri.
     */
    private void displayFaces(List<FaceInfo> faces) {
        if (faces == null) {
            return;
        }

        if (shouldProceedToSwap(faces)) {
            viewModel.setFirstSelection(false);

            SwappedFragment fragment = SwappedFragment.newInstance(imageUri);
            fragment.setTargetFragment(this, 0);
            ((TabNavigationFragment) getParentFragment()).replaceFragmentToBackstack(fragment);
            return;
        }

        Bitmap bitmap = fittedBitmap;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        ConstraintLayout container = (ConstraintLayout) getView();
        for (FaceInfo f : faces) {
            new PointF();
            View v = container.findViewWithTag(f.id);
            if (v == null) {
                v = LayoutInflater.from(requireContext()).inflate(R.layout.layout_selection_box, container, false);
                v.setId(View.generateViewId());
                v.setTag(f.id);
                v.setOnClickListener(view -> {
                    onSelectionBoxClick(view);
                });
                v.findViewById(R.id.buttonClear).setOnClickListener(view -> {
                    viewModel.setFaceImage((String)((View)view.getParent()).getTag(), null, null);
                });
                container.addView(v);
            }

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(container);
            constraintSet.applyTo(container);

            v.setActivated(f.imageUri != null);
            if (f.imageUri != null) {
                v.findViewById(R.id.buttonClear).setVisibility(View.VISIBLE);
                GlideApp.with(this)
                        .load(f.imageUri)
                        .centerCrop()
                        .into((ImageView) v.findViewById(R.id.imageFace));
            } else {
                v.findViewById(R.id.buttonClear).setVisibility(View.GONE);
                GlideApp.with(this)
                        .clear((ImageView) v.findViewById(R.id.imageFace));
            }
        }
    }

    /**
     * True only on the first selection, for a non-empty list in which every face has an imageUri.
     */
    private boolean shouldProceedToSwap(List<FaceInfo> faces) {
        if (faces.isEmpty() || !viewModel.isFirstSelection()) {
            return false;
        }
        boolean hasAllPhotos = true;
        for (FaceInfo f : faces) {
            hasAllPhotos &= f.imageUri != null;
        }
        return hasAllPhotos;
    }


    private <T> void handleShowTooltipEvent(T voidContent) {
        // Requires a stored add-image response with at least one face; the tooltip is anchored to
        // the first face in the map's iteration order.
        final String faceId = viewModel.getAddImageResponse()
                .getValue()
                .getData()
                .getFaceRecognizedImageInfo()
                .faces
                .values()
                .iterator()
                .next()
                .id;
        ConstraintLayout container = (ConstraintLayout) getView();
        // A second event while a tooltip is showing does nothing.
        if (tooltip == null) {
            Paint p = new Paint();
            // The diagonal gradient from (0, 500) to (500, 0) repeats mirrored beyond that square,
            // so a tooltip of any size is filled.
            p.setShader(new LinearGradient(0, 500, 500, 0, colorGradientStart, colorGradientEnd, Shader.TileMode.MIRROR));
            tooltip = ViewTooltip.on(this, container.findViewWithTag(faceId))
                    .autoHide(false, 0)
                    .color(p)
                    .corner(tooltipCornerRadius)
                    .padding(tooltipPaddingH, tooltipPaddingV, tooltipPaddingH, tooltipPaddingV)
                    .onHide(view -> {
                        tooltip = null;
                    })
                    .withShadow(false)
                    .position(ViewTooltip.Position.TOP)
                    .text(getString(R.string.face_selection_message_tap).toUpperCase())
                    .setTextGravity(Gravity.CENTER_HORIZONTAL)
                    .textSize(TypedValue.COMPLEX_UNIT_SP, 13)
                    .textTypeFace(Typeface.DEFAULT_BOLD)
                    .show();
        }
    }

    private <T> void handleShowNoFacesSnackbarEvent(T voidContent) {
        DialogFragment dialogFragment = new NoFacesFoundDialogFragment();
        // This request code makes dismissing the dialog pop this screen through onActivityResult.
        dialogFragment.setTargetFragment(this, RC_DISMISS_GOES_BACK);
        dialogFragment.show(requireFragmentManager(), null);
    }

    private <T> void handleAlertNoInternetEvent(T voidValue) {
        // Skips the dialog when adding the image has already failed
        if (viewModel.getAddImageResponse().getValue() != null
                && viewModel.getAddImageResponse().getValue().getStatus() == ApiStatus.ERROR) {
            return;
        }

        // Showing a dialog after state is saved is not allowed, so the alert is skipped then.
        if (!requireFragmentManager().isStateSaved()) {
            DialogFragment fragment = new NoInternetDialogFragment();
            fragment.setTargetFragment(this, RC_DISMISS_GOES_BACK);
            fragment.show(requireFragmentManager(), null);
        }
    }

    // ----------------- report image -------------------

    private boolean shouldDisplayReportIcon() {
        // Only images with a server id can be reported.
        return (imageId != null);
    }

    @SuppressWarnings("UnusedParameters")
    @OnClick(R.id.iconReport)
    void onReportClick() {
        ReportImageDialogFragment dialog =
                ReportImageDialogFragment.newInstance(imageId, ReflectApi.REPORT_KIND_IMAGE, null);

        // Shown through the activity's fragment manager rather than this fragment's own.
        dialog.show(requireActivity().getSupportFragmentManager(), null);
    }
}
