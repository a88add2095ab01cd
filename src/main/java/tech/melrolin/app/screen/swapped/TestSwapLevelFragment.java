/*
 * Shows a swapped photo on top of the original and lets a discrete slider choose a level, then on
 * Done saves the composed picture. Arguments carry the original image URI. onActivityCreated loads
 * that image, sets up the slider with steps 0 to 4, and observes the swap response LiveData from
 * the view model. On a successful response the face crops are preloaded and the swapped image is
 * loaded; only after that image is set does levelObserver start following the level, placing one
 * ImageView per face key over imageView through constraints. faceImages is shared by the observer,
 * the save path and onDestroyView, which empties it.
 */
package tech.melrolin.app.screen.swapped;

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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import tech.melrolin.app.CommonStateViewModel;
import tech.melrolin.app.MainActivity;
import tech.melrolin.app.R;
import tech.melrolin.app.ReflectApp;
import tech.melrolin.app.api.ApiStatus;
import tech.melrolin.app.data.SwappedImageInfo;
import tech.melrolin.app.util.GlideApp;

public class TestSwapLevelFragment extends Fragment {
  /**
   * Scoped to this fragment; it receives the slider's progress changes and supplies both the level
   * and the swap response.
   */
  SwapLevelViewModel viewModel;

  private static final String KEY_ORIGINAL_IMAGE_URI = "SwapLevelFragment.originalImageUri";

  private CommonStateViewModel commonStateViewModel;
  private Uri originalImageUri;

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

  private Snackbar snack;
  /**
   * Face overlay views keyed by the crop map keys, created on first use in levelObserver and
   * reused on later levels so each face key has one view.
   */
  private Map<String, ImageView> faceImages = new HashMap<>();

  public static TestSwapLevelFragment newInstance(Uri uri) {
    Bundle args = new Bundle();
    args.putParcelable(KEY_ORIGINAL_IMAGE_URI, uri);
    TestSwapLevelFragment fragment = new TestSwapLevelFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    viewModel = ViewModelProviders.of(this).get(SwapLevelViewModel.class);
    // Scoped to the activity, so the same instance is shared with other fragments of that
    // activity.
    commonStateViewModel = ViewModelProviders.of(requireActivity()).get(CommonStateViewModel.class);
    // Without arguments originalImageUri stays null, and pressing Done at level 0 then ends in the
    // failure toast.
    if (getArguments() != null) {
      originalImageUri = getArguments().getParcelable(KEY_ORIGINAL_IMAGE_URI);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_swap_level, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    ((MainActivity) requireActivity()).getInsetsHelper().insetViewsWithStatusBarNow(toolbar);
    toolbar.setNavigationOnClickListener(v -> requireFragmentManager().popBackStack());
    groupProgress.setVisibility(View.INVISIBLE);
    sliderLevel.setVisibility(View.VISIBLE);

    GlideApp.with(this).load(originalImageUri).fitCenter().into(imageViewOriginal);

    sliderLevel.setMin(0);
    sliderLevel.setMax(4);
    sliderLevel.setIndicatorFormatter("%d%%");
    // The transformer turns a step into a percent for the indicator: with max 4, the preselected
    // step 3 shows 3 * 100 / 4 = 75, formatted as 75%.
    sliderLevel.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
      @Override
      public int transform(int i) {
        return (i * 100) / sliderLevel.getMax();
      }
    });
    sliderLevel.setOnProgressChangeListener(viewModel);
    sliderLevel.setProgress(3);

    // Only a non-null LiveData is observed; otherwise the screen keeps the original image and the
    // slider with no swapped content.
    if (viewModel.getSwapResponseData() != null) {
      viewModel.getSwapResponseData().observe(getViewLifecycleOwner(), data -> {

        if (data.getStatus() == ApiStatus.SUCCESS && data.getData() != null) {
          // crops holds one map per level, keyed by face; preloading every path warms Glide's
          // cache so later level changes fill the overlays sooner.
          for (Map<String, SwappedImageInfo.SwappedFace> faces : viewModel.getSwapResponseData().getValue().getData().getSwappedImageInfo().crops) {
            for (SwappedImageInfo.SwappedFace face : faces.values()) {
              GlideApp.with(this).load(face.path).preload();
            }
          }
          GlideApp.with(this).load(data.getData().getImagePath()).fitCenter().listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
              return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
              // The level observer is attached only once the swapped drawable is set, and posted
              // so imageView has been laid out; levelObserver needs both the drawable and the view
              // size to compute the drawable's bounds.
              imageView.post(() -> viewModel.getLevel().observe(getViewLifecycleOwner(), levelObserver));
              return false;
            }
          }).into(imageView);
        } else if (data.getStatus() == ApiStatus.FAILED) {
          // On failure the progress group is hidden and an indefinite red snackbar that cannot be
          // swiped away offers only a way back: its action pops this fragment.
          groupProgress.setVisibility(View.GONE);

          snack = Snackbar.make(imageView, R.string.message_no_network, Snackbar.LENGTH_INDEFINITE);
          snack.getView().setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.reflectRed));
          snack.setAnchorView(R.id.navigationTabs);
          snack.setActionTextColor(ContextCompat.getColor(requireContext(), R.color.white));
          snack.setAction(R.string.text_ok, view -> {
            if (getFragmentManager() != null) {
              getFragmentManager().popBackStack();
            }
          });
          snack.setBehavior(new BaseTransientBottomBar.Behavior() {
            @Override
            public boolean canSwipeDismissView(View child) {
              return false;
            }
          });
          snack.show();
        }
      });
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // The snackbar has no timeout, so it is dismissed here when the fragment stops.
    if (snack != null && snack.isShown()) {
      snack.dismiss();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // The overlay views belonged to the destroyed layout, so the map is emptied and a new view
    // gets fresh overlays.
    faceImages.clear();
  }

  /**
   * Level 0 hides the swapped image and every overlay; level n uses crops.get(n - 1) and updates
   * and shows only the overlays for that level's keys, each mapped from source-image pixels onto
   * the drawable as centered in imageView.
   */
  final Observer<Integer> levelObserver = new Observer<Integer>() {
    @Override
    public void onChanged(Integer level) {
      groupProgress.setVisibility(View.GONE);
      sliderLevel.setVisibility(View.VISIBLE);

      if (level == 0) {
        for (View view : faceImages.values()) {
          view.setVisibility(View.INVISIBLE);
        }

        imageView.setVisibility(View.INVISIBLE);
      } else {
        imageView.setVisibility(View.VISIBLE);
        Map<String, SwappedImageInfo.SwappedFace> crops = viewModel.getSwapResponseData().getValue().getData().getSwappedImageInfo().crops.get(level - 1);
        for (Map.Entry<String, SwappedImageInfo.SwappedFace> entry : crops.entrySet()) {
          String path = entry.getValue().path;
          int[] pos = entry.getValue().pos;
          // pos[2], pos[0], pos[3] and pos[1] are taken as left, top, right and bottom in
          // source-image pixels.
          RectF src = new RectF(pos[2], pos[0], pos[3], pos[1]);
          RectF srcMat = new RectF(0, 0, viewModel.getSwapResponseData().getValue().getData().getSwappedImageInfo().width,
              viewModel.getSwapResponseData().getValue().getData().getSwappedImageInfo().height);
          // Bounds of the drawable centered inside the image view
          RectF dst = new RectF((imageView.getWidth() - imageView.getDrawable().getIntrinsicWidth()) / 2.0f, (imageView.getHeight() - imageView.getDrawable().getIntrinsicHeight()) / 2.0f,
              (imageView.getWidth() - imageView.getDrawable().getIntrinsicWidth()) / 2.0f + imageView.getDrawable().getIntrinsicWidth(),
              (imageView.getHeight() - imageView.getDrawable().getIntrinsicHeight()) / 2.0f + imageView.getDrawable().getIntrinsicHeight());

          // Map the face crop from image coordinates onto the displayed drawable
          Matrix mat = new Matrix();
          // Example: a 1000x500 source shown as a 500x250 drawable in a 600x400 view gives dst
          // (50, 75, 550, 325) and a scale of 0.5; pos {100, 200, 300, 400} gives src (300, 100,
          // 400, 200), which maps to (200, 125, 250, 175).
          mat.setRectToRect(srcMat, dst, Matrix.ScaleToFit.CENTER);
          mat.mapRect(src);

          ConstraintLayout container = (ConstraintLayout) requireView();
          // A known face key reuses its view; a new key gets a view with a generated id so the
          // ConstraintSet can address it.
          ImageView faceImage = faceImages.get(entry.getKey());
          if (faceImage == null) {
            Log.d("SwapLevel", "created ImageView");
            faceImage = new AppCompatImageView(requireContext());
            faceImage.setId(View.generateViewId());
            faceImages.put(entry.getKey(), faceImage);
            container.addView(faceImage);
          }
          faceImage.setVisibility(View.VISIBLE);

          // Cloning the container's current constraints keeps every other view's layout; only the
          // overlay is pinned to imageView's top and start with the mapped offsets, which are 125
          // and 200 with a 50x50 size in the example, each truncated to int.
          ConstraintSet set = new ConstraintSet();
          set.clone(container);

          set.connect(faceImage.getId(), ConstraintSet.TOP, R.id.imageView, ConstraintSet.TOP,
              (int) src.top);
          set.connect(faceImage.getId(), ConstraintSet.START, R.id.imageView, ConstraintSet.START,
              (int) src.left);
          set.constrainWidth(faceImage.getId(), (int) src.width());
          set.constrainHeight(faceImage.getId(), (int) src.height());

          set.applyTo(container);

          // Loaded through the fragment's Glide request manager, so the load follows the
          // fragment's lifecycle.
          GlideApp.with(TestSwapLevelFragment.this).load(path).fitCenter().into(faceImage);
        }
      }
    }
  };

  @OnClick(R.id.buttonDone)
  void onDoneClick() {
    Uri uri = null;
    // A missing level or level 0 means no swap is shown, so the original URI is used and nothing
    // is saved.
    if (viewModel.getLevel().getValue() == null || viewModel.getLevel().getValue() == 0) {
      uri = originalImageUri;
    } else {
      uri = getPhotoShareUri(imageView.getDrawable());
    }

    // The URI is only checked for null: a failed save shows a toast and keeps the screen, while
    // success pops the fragment.
    if (uri == null) {
      Toast.makeText(requireContext(), R.string.image_message_failed_to_save, Toast.LENGTH_SHORT).show();
      return;
    }

    requireFragmentManager().popBackStack();
  }

  /**
   * Draws the overlays onto a copy of the drawable's bitmap, writes it as a JPEG at quality 80
   * under the app's history folder and returns a FileProvider URI; it returns null for a drawable
   * that is not a BitmapDrawable or when writing fails.
   */
  private Uri getPhotoShareUri(Drawable drawable) {
    Uri uri = null;
    if (drawable instanceof BitmapDrawable) {
      Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
      // The copy is mutable because a Canvas can only draw into a mutable bitmap, and the
      // drawable's own bitmap stays unchanged.
      Bitmap finalBmp = bitmap.copy(bitmap.getConfig(), true);
      Canvas canvas = new Canvas(finalBmp);
      // Draw each face overlay at its offset from the drawable's origin
      for (View view : faceImages.values()) {
        canvas.save();
        // The offset removes imageView's position and the centering gap: with imageView at left 0
        // and width 600 and a 500-pixel drawable, an overlay at left 200 is drawn at x = 200 - 0 -
        // 50 = 150.
        canvas.translate(view.getLeft() - imageView.getLeft() - (imageView.getWidth() + 0.0f - imageView.getDrawable().getIntrinsicWidth()) / 2.0f,
            view.getTop() - imageView.getTop() - (imageView.getHeight() + 0.0f - imageView.getDrawable().getIntrinsicHeight()) / 2.0f);
        view.draw(canvas);
        canvas.restore();
      }

      try {
        // The millisecond timestamp gives each save its own file name.
        File f = new File(requireContext().getFilesDir(), "history/level_" + System.currentTimeMillis() + ".jpg");
        // The history folder is made if it is missing.
        f.getParentFile().mkdirs();
        FileOutputStream fOut = new FileOutputStream(f);
        finalBmp.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
        fOut.close();

        uri = FileProvider.getUriForFile(requireContext(), ReflectApp.AUTHORITY_FILE_PROVIDER, f);
      } catch (Exception e) {
        // Any exception is printed and swallowed, leaving uri null so the caller shows the failure
        // toast.
        e.printStackTrace();
      }
    }

    return uri;
  }
}
