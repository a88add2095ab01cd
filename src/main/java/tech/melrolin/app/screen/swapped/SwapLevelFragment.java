/*
 * Lets the user choose how strongly a face swap is shown, from none up to level 4, and returns the
 * chosen image to the face selection screen. The swap response LiveData comes from the target
 * fragment's FaceSelectionViewModel and is shared through SwapLevelViewModel. When it succeeds,
 * every level's face crops are preloaded and the base image loads. Only after that image is ready
 * does levelObserver start following the slider. Each level lays its crops over the base image as
 * extra ImageViews, kept in faceImages by key. Done either returns the original URI at level 0 or
 * saves a composed JPEG.
 */
package tech.melrolin.app.screen.swapped;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import tech.melrolin.app.CommonStateViewModel;
import tech.melrolin.app.MainActivity;
import tech.melrolin.app.R;
import tech.melrolin.app.ReflectApp;
import tech.melrolin.app.api.ApiData;
import tech.melrolin.app.api.ApiStatus;
import tech.melrolin.app.data.SwapResponse;
import tech.melrolin.app.data.SwappedImageInfo;
import tech.melrolin.app.screen.faceselection.FaceSelectionViewModel;
import tech.melrolin.app.screen.faceselection.NoInternetDialogFragment;
import tech.melrolin.app.util.GlideApp;

public class SwapLevelFragment extends Fragment {

    private static final String KEY_ORIGINAL_IMAGE_URI = "SwapLevelFragment.originalImageUri";
    /**
     * This request code is given to the error dialog; onActivityResult pops the back stack when it
     * comes back.
     */
    public static final int RC_DISMISS_GOES_BACK = 22;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id.sliderLevel)
    DiscreteSeekBar sliderLevel;
    @BindView(R.id.imageViewOriginal)
    ImageView imageViewOriginal;
    @BindView(R.id.groupProgress)
    Group groupProgress;
    @BindView(R.id.groupSlider)
    Group groupSlider;

    SwapLevelViewModel viewModel;
    private FaceSelectionViewModel targetViewModel;

    private CommonStateViewModel commonStateViewModel;

    private Uri originalImageUri;

    private Snackbar snack;
    /**
     * Holds one overlay ImageView per face key. Each is created on first use and reused at later
     * levels, so a key keeps the same view and id.
     */
    private Map<String, ImageView> faceImages = new HashMap<>();

    /**
     * The URI travels in the arguments so it survives fragment recreation; onCreate reads it back.
     */
    public static SwapLevelFragment newInstance(Uri originalImageUri) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_ORIGINAL_IMAGE_URI, originalImageUri);

        SwapLevelFragment fragment = new SwapLevelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(SwapLevelViewModel.class);
        // The caller must have set a target fragment, because that fragment's
        // FaceSelectionViewModel owns the swap response this screen shows.
        targetViewModel = ViewModelProviders.of(getTargetFragment()).get(FaceSelectionViewModel.class);
        commonStateViewModel = ViewModelProviders.of(requireActivity()).get(CommonStateViewModel.class);

        viewModel.setSwapResponseData(targetViewModel.getSwapResponseAsLiveData());

        // A new swap is started with the stored purchase SKU and token unless the current response
        // already has data that includes levels.
        if (viewModel.getSwapResponseData().getValue() == null ||
                viewModel.getSwapResponseData().getValue().getData() == null ||
                !viewModel.getSwapResponseData().getValue().getData().isLevelsIncluded()) {
            targetViewModel.swap(commonStateViewModel.getPurchaseSku(), commonStateViewModel.getPurchaseToken(), true);
        }

        if (getArguments() != null) {
            originalImageUri = getArguments().getParcelable(KEY_ORIGINAL_IMAGE_URI);
        }
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_swap_level, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) requireActivity()).getInsetsHelper().insetViewsWithStatusBarNow(toolbar);
        toolbar.setNavigationOnClickListener(view -> requireFragmentManager().popBackStack());
        // Progress is shown and the slider hidden until levelObserver first runs, which happens
        // only after the swapped image has loaded.
        groupProgress.setVisibility(View.VISIBLE);
        groupSlider.setVisibility(View.INVISIBLE);
        GlideApp.with(this).load(originalImageUri).fitCenter().into(imageViewOriginal);
        sliderLevel.setMin(0);
        sliderLevel.setMax(4); // 5 levels (0..4)
        sliderLevel.setIndicatorFormatter("%d%%");
        sliderLevel.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                // Turns a slider position into a percentage. With max 4, position 3 gives 3*100/4
                // = 75, which the formatter shows as "75%".
                return value * 100 / sliderLevel.getMax();
            }
        });
        // Slider changes go straight to the view model, which publishes them as the level.
        sliderLevel.setOnProgressChangeListener(viewModel);
        sliderLevel.setProgress(sliderLevel.getMax() * 3 / 4); // Set the slider at level 3 by default (out of 4)

        viewModel.getSwapResponseData().observe(getViewLifecycleOwner(), apiData -> {
            if (apiData.getStatus() == ApiStatus.SUCCESS && apiData.getData() != null) {
                targetViewModel.prepareForNextSwap();
                // crops holds one map of faces per level, where index i serves level i+1.
                // Preloading them all fills Glide's cache so moving the slider shows faces without
                // waiting.
                List<Map<String, SwappedImageInfo.SwappedFace>> crops = viewModel.getSwapResponseData().getValue().getData().getSwappedImageInfo().crops;
                if (crops != null) {
                    for (Map<String, SwappedImageInfo.SwappedFace> cropSet : crops) {
                        for (SwappedImageInfo.SwappedFace face : cropSet.values()) {
                            GlideApp.with(this).load(face.path).preload();
                        }
                    }
                }
                GlideApp.with(this).load(apiData.getData().getImagePath()).fitCenter().listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The observer is attached only after the drawable is ready, and is posted
                        // so imageView has laid out with it. levelObserver needs the view size and
                        // the drawable's intrinsic size. Returning false lets Glide still set the
                        // drawable.
                        imageView.post(() ->
                            viewModel.getLevel().observe(getViewLifecycleOwner(), levelObserver)
                        );
                        return false;
                    }
                }).into(imageView);
            } else if (apiData.getStatus() == ApiStatus.FAILED) {
                // On failure, the progress is hidden and the no-internet dialog targets this
                // fragment with RC_DISMISS_GOES_BACK, so dismissing it leaves this screen.
                groupProgress.setVisibility(View.GONE);
                DialogFragment dialog = new NoInternetDialogFragment();
                dialog.setTargetFragment(SwapLevelFragment.this, RC_DISMISS_GOES_BACK);
                dialog.show(requireFragmentManager(), null);

            }
        });
    }

    /**
     * Runs on each level change. It shows the slider and then either hides all swap content at
     * level 0 or places that level's face crops over imageView.
     */
    final Observer<Integer> levelObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer level) {
            groupProgress.setVisibility(View.GONE);
            groupSlider.setVisibility(View.VISIBLE);

            // Level 0 hides the swapped image and every overlay, so none of the swap is drawn.
            if (level == 0) {
                // Hide face images
                for (View faceImage : faceImages.values()) {
                    faceImage.setVisibility(View.INVISIBLE);
                }
                imageView.setVisibility(View.INVISIBLE);
                return;
            }

            imageView.setVisibility(View.VISIBLE);

            // Level n reads crops[n-1]. Level 1 uses crops[0] and level 4 uses crops[3], so the
            // response needs four crop maps to cover the slider.
            Map<String, SwappedImageInfo.SwappedFace> faces = viewModel.getSwapResponseData().getValue().getData().getSwappedImageInfo().crops.get(level - 1);
            for (Map.Entry<String, SwappedImageInfo.SwappedFace> entry : faces.entrySet()) {
                String url = entry.getValue().path;
                int[] pos = entry.getValue().pos;
                // pos is read as top, bottom, left, right. For example, pos {10, 60, 20, 70} gives
                // a rect with left 20, top 10, right 70 and bottom 60.
                RectF rect = new RectF(pos[2], pos[0], pos[3], pos[1]);

                // Build a matrix that will transform from the rects of the image's actual dimensions
                // to where it is in the ImageView because it fits center.

                final RectF src = new RectF(0, 0, viewModel.getSwapResponseData().getValue().getData().getSwappedImageInfo().width, viewModel.getSwapResponseData().getValue().getData().getSwappedImageInfo().height);
                // dst is the drawable at its intrinsic size, centered in the view. For a 1000x800
                // view and an 800x400 drawable, dst is (100,200)-(900,600). If src is 1600x800,
                // CENTER scales by 0.5, so a face at (200,100)-(400,300) maps to
                // (200,250)-(300,350).
                final RectF dst = new RectF(
                        (imageView.getWidth() - imageView.getDrawable().getIntrinsicWidth()) / 2f,
                        (imageView.getHeight() - imageView.getDrawable().getIntrinsicHeight()) / 2f,
                        (imageView.getWidth() - imageView.getDrawable().getIntrinsicWidth()) / 2f + imageView.getDrawable().getIntrinsicWidth(),
                        (imageView.getHeight() - imageView.getDrawable().getIntrinsicHeight()) / 2f + imageView.getDrawable().getIntrinsicHeight());
                final Matrix matrix = new Matrix();
                matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

                // mapRect changes rect in place, so from here on it is in imageView's coordinates.
                matrix.mapRect(rect);
                // The cast requires the fragment's root view to be a ConstraintLayout.
                ConstraintLayout constraintLayout = (ConstraintLayout) SwapLevelFragment.this.requireView();

                String key = entry.getKey();
                ImageView faceImage = faceImages.get(key);
                // A generated id is required because ConstraintSet addresses views only by id.
                if (faceImage == null) {
                    Log.d("SwapLevel", "created ImageView");
                    faceImage = new AppCompatImageView(requireContext());
                    faceImage.setId(View.generateViewId());
                    faceImages.put(key, faceImage);
                    constraintLayout.addView(faceImage);
                }
                faceImage.setVisibility(View.VISIBLE);
                GlideApp.with(SwapLevelFragment.this).load(url).fitCenter().into(faceImage);

                // Cloning keeps every other constraint in the layout. The overlay is pinned to
                // imageView's top-left by margins equal to the mapped offsets and sized to the
                // mapped rect. The int casts drop fractions.
                ConstraintSet set = new ConstraintSet();
                set.clone(constraintLayout);
                set.connect(faceImage.getId(), ConstraintSet.TOP, R.id.imageView, ConstraintSet.TOP, (int) rect.top);
                set.connect(faceImage.getId(), ConstraintSet.LEFT, R.id.imageView, ConstraintSet.LEFT, (int) rect.left);
                set.constrainWidth(faceImage.getId(), (int) rect.width());
                set.constrainHeight(faceImage.getId(), (int) rect.height());
                set.applyTo(constraintLayout);
            }


        }
    };

    @Override
    public void onStop() {
        super.onStop();
        if (snack != null && snack.isShown()) {
            snack.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Handle the error dialog
        if (requestCode == RC_DISMISS_GOES_BACK) {
            // The error dialog's request code closes this screen by popping the back stack.
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dynamically created face images belong to the discarded view,
        // so drop them from the map.
        faceImages.clear();
    }

    @OnClick(R.id.buttonDone)
    void onDoneClick() {
        Uri uri;
        // With no level yet or level 0, the original URI is returned and nothing is saved.
        if (viewModel.getLevel().getValue() == null ||
                viewModel.getLevel().getValue() == 0) {
            uri = originalImageUri;
        } else {
            uri = getPhotoShareUri(imageView.getDrawable());
        }
        // uri is null when the drawable is not a BitmapDrawable or the save threw an exception. In
        // that case the user sees a toast and stays on this screen.
        if (uri == null) {
            Toast.makeText(requireContext(), R.string.image_message_failed_to_save, Toast.LENGTH_SHORT).show();
            return;
        }
        // The chosen path is written into the target's swap response before popping back, so the
        // previous screen finds it there.
        targetViewModel.getSwapResponse().setImagePath(uri.toString());
        requireFragmentManager().popBackStack();
    }

    private Uri getPhotoShareUri(Drawable drawable) {
        Uri uri = null;
        if (drawable instanceof BitmapDrawable) {
            Bitmap shareBitmap = ((BitmapDrawable) drawable).getBitmap();
            // Canvas can only draw into a mutable bitmap, and this copy also leaves the displayed
            // bitmap untouched.
            shareBitmap = shareBitmap.copy(shareBitmap.getConfig(), true);
            Canvas canvas = new Canvas(shareBitmap);
            // we must draw each face onto the pic, not doing it thru the imageview
            for (ImageView faceImage : faceImages.values()) {
                canvas.save();
                // Each overlay's offset from imageView, minus the centering gap, gives its place
                // in drawable coordinates. With view width 1000, drawable width 800 and an overlay
                // 300 from imageView's left, the face is drawn at x 200.
                canvas.translate(faceImage.getLeft() - imageView.getLeft() - ((imageView.getWidth() + 0f - imageView.getDrawable().getIntrinsicWidth()) / 2f), faceImage.getTop() - imageView.getTop() - ((imageView.getHeight() + 0f - imageView.getDrawable().getIntrinsicHeight()) / 2f));
                faceImage.draw(canvas);
                canvas.restore();
            }

            // Save as JPG in the history folder
            try {
                // The timestamp gives every save its own file. The history folder is made if it is
                // missing; if the write fails, null is returned.
                File saveFile = new File(requireContext().getFilesDir(), "history/level_" + System.currentTimeMillis() + ".jpg");
                saveFile.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(saveFile);
                // JPEG quality is 80 on the 0 to 100 scale.
                shareBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
                // The authority must match a FileProvider declared for the app, and the file must
                // lie under one of its configured paths, or this call throws and uri stays null.
                uri = FileProvider.getUriForFile(requireContext(), ReflectApp.AUTHORITY_FILE_PROVIDER, saveFile);
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
        return uri;
    }
}
