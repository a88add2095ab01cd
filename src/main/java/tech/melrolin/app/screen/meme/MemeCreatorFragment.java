/*
 * Lets the user lay two captions over the image chosen in the face-selection view model, drag them
 * up and down, and bake them into a saved JPEG. Once Glide has shown the image, onImageLoaded
 * builds two views for each caption: a hidden, auto-sizing StrokedTextView that measures the text,
 * and a visible StrokedEditText for typing. Both views are held in a MemeTextDescriptor and fixed
 * to the drawn image area by a vertical bias. As the user types, AutoResizeTextWatcher copies the
 * text into the hidden view and copies its computed size back to the editor. On Done, each hidden
 * view with text is drawn onto a copy of the bitmap at its editor's height, and the file's content
 * URI replaces the swap response's image path.
 */
package tech.melrolin.app.screen.meme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;
import androidx.core.math.MathUtils;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tech.melrolin.app.CommonStateViewModel;
import tech.melrolin.app.MainActivity;
import tech.melrolin.app.R;
import tech.melrolin.app.ReflectApp;
import tech.melrolin.app.data.MemeTextDescriptor;
import tech.melrolin.app.screen.faceselection.FaceSelectionViewModel;
import tech.melrolin.app.util.GlideApp;
import tech.melrolin.app.util.StrokedEditText;
import tech.melrolin.app.util.StrokedTextView;

public class MemeCreatorFragment extends Fragment {

	@BindView(R.id.toolbar)
	Toolbar toolbar;

	@BindView(R.id.imageView)
	ImageView imageView;

	@BindDimen(R.dimen.text_size_meme_default)
	int defaultMemeTextSize;

	/**
	 * Comes from the target fragment's scope, so it is shared with the screen that opened this
	 * one; it supplies the source image and receives the result.
	 */
	private FaceSelectionViewModel targetViewModel;
	private CommonStateViewModel commonStateViewModel;

	/**
	 * Starts empty, so clicks that come before the image has loaded loop over nothing.
	 */
	private List<MemeTextDescriptor> memeTextDescriptors = Collections.emptyList();

	private ConstraintLayout container;

	private Typeface impactTypeface;
	/**
	 * Posts and cancels the delayed moveEnabler of each drag listener.
	 */
	private Handler handler = new Handler();

	public MemeCreatorFragment() {
	}

	public static MemeCreatorFragment newInstance() {
		Bundle args = new Bundle();
		MemeCreatorFragment fragment = new MemeCreatorFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// getTargetFragment must be non-null here, so a target fragment has to be set before this
		// fragment is created.
		super.onCreate(savedInstanceState);

		//noinspection ConstantConditions
		targetViewModel = ViewModelProviders.of(getTargetFragment()).get(FaceSelectionViewModel.class);
		commonStateViewModel = ViewModelProviders.of(requireActivity()).get(CommonStateViewModel.class);

		// Loaded once and used by every hidden view; each editor copies it from its hidden view.
		impactTypeface = getTypefaceAsset();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		this.container = (ConstraintLayout) inflater.inflate(R.layout.fragment_meme_creator, container, false);
		// Lets the layout itself take focus, so an editor's cleared focus can land on the
		// container.
		this.container.setFocusableInTouchMode(true);
		return this.container;
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((MainActivity) requireActivity()).getInsetsHelper().insetViewsWithStatusBarNow(toolbar);

		toolbar.setNavigationOnClickListener(v -> requireFragmentManager().popBackStack());

		// The latest image path wins, and the swap response's path is used only when there is
		// none; both may be null.
		String imagePath = targetViewModel.getLatestImagePath();
		if (imagePath == null) {
			if (targetViewModel.getSwapResponse() != null) {
				imagePath = targetViewModel.getSwapResponse().getImagePath();
			}
		}

		GlideApp.with(this)
				.load(imagePath)
				.fitCenter()
				.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						// Returning false leaves failure handling to Glide; no captions are
						// created in that case.
						return false;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						// Posted so that onImageLoaded runs after the drawable is set and the view
						// is laid out, because it reads the drawable and getHeight. Returning
						// false lets Glide set the image itself.
						imageView.post(MemeCreatorFragment.this::onImageLoaded);
						return false;
					}
				})
				.into(imageView);

		commonStateViewModel.getKeyboardShowingState().observe(getViewLifecycleOwner(), ignored -> {});
	}

	@OnClick(R.id.buttonDone)
	void onDoneClick() {
		Uri imagePath = getPhotoShareUri(imageView.getDrawable());
		// null means the drawable was not a bitmap or saving failed. The screen then stays open.
		if (imagePath == null) {
			Toast.makeText(requireContext(), R.string.image_message_failed_to_save, Toast.LENGTH_SHORT).show();
			return;
		}
		// Assumes a swap response exists; the saved image's content URI becomes its image path.
		targetViewModel.getSwapResponse().setImagePath(imagePath.toString());
		targetViewModel.setMemeCreatedState(true);
		requireFragmentManager().popBackStack();
	}

	private void onImageLoaded() {
		// These values are vertical biases: 0.05 sits near the top of the image band and 0.95 near
		// the bottom.
		MemeTextDescriptor top = new MemeTextDescriptor(0.05f, "Upper text".toUpperCase());
		MemeTextDescriptor bottom = new MemeTextDescriptor(0.95f, "Bottom text".toUpperCase());
		memeTextDescriptors = Arrays.asList(top, bottom);

		for (MemeTextDescriptor descriptor : memeTextDescriptors) {
			// createTextView returns the hidden view and the editor; instanceof decides which
			// descriptor field each one fills.
			for (TextView textView : createTextView()) {
				if (textView instanceof EditText) {
					descriptor.editor = (EditText) textView;
					textView.setHint(descriptor.hintText);
					textView.setOnTouchListener(new DragTouchListener());
				} else {
					descriptor.autosizeProxy = textView;
					textView.setText(descriptor.hintText);
				}

				container.addView(textView);
				ConstraintSet set = new ConstraintSet();
				set.clone(container);
				// Top and bottom margins equal half the space that fitCenter leaves around the
				// drawable. A view 1000 px tall with a drawable 600 px tall gives 200, so the bias
				// moves the caption within the middle 600 px.
				set.connect(textView.getId(), ConstraintSet.TOP, imageView.getId(), ConstraintSet.TOP,
						(imageView.getHeight() - imageView.getDrawable().getIntrinsicHeight()) / 2);
				set.connect(textView.getId(), ConstraintSet.START, imageView.getId(), ConstraintSet.START, 0);
				set.connect(textView.getId(), ConstraintSet.END, imageView.getId(), ConstraintSet.END, 0);
				set.connect(textView.getId(), ConstraintSet.BOTTOM, imageView.getId(), ConstraintSet.BOTTOM,
						(imageView.getHeight() - imageView.getDrawable().getIntrinsicHeight()) / 2);
				set.setVerticalBias(textView.getId(), descriptor.offsetPercent);
				// Width 0 stretches the hidden view across the full image width, so auto-size fits
				// the text to that width; the editor only wraps its content.
				set.constrainWidth(textView.getId(), textView instanceof EditText ? ConstraintSet.WRAP_CONTENT : 0);
				// The fixed height of defaultMemeTextSize px is the box that uniform auto-size
				// shrinks the text into.
				set.constrainHeight(textView.getId(), defaultMemeTextSize);
				// Applied after each addView because the set is cloned from the current children.
				set.applyTo(container);
			}
		}

		container.requestLayout();
	}

	private Typeface getTypefaceAsset() {
		return Typeface.createFromAsset(requireContext().getAssets(), "fonts/impact.ttf");
	}

	private List<TextView> createTextView() {
		StrokedTextView textView = new StrokedTextView(requireContext());

		textView.setStrokeColor(Color.BLACK);
		// Stroke width is 12 raw pixels, not density-scaled.
		textView.setStrokeWidth(TypedValue.COMPLEX_UNIT_PX, 12);
		textView.setId(View.generateViewId());
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setTypeface(impactTypeface);
		textView.setTextColor(Color.WHITE);
		textView.setAllCaps(true);
		textView.setPadding(20, 0, 20, 0);
		// The hidden view's computed size is the value later copied into the editor.
		TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
		//noinspection NewApi
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			textView.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
			textView.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
		}

		// Made INVISIBLE rather than GONE, so it is still measured for auto-size and can be drawn
		// onto the canvas later.
		textView.setVisibility(View.INVISIBLE);

		StrokedEditText editText = new StrokedEditText(container.getContext());
		editText.setStrokeColor(Color.BLACK);
		editText.setStrokeWidth(TypedValue.COMPLEX_UNIT_PX, 12);
		// (int) (256 * .6) is 153, so hint stroke and hint text are about 60% opaque.
		editText.setHintStrokeColor(ColorUtils.setAlphaComponent(Color.BLACK, (int) (256 * .6)));
		editText.setHintStrokeWidth(TypedValue.COMPLEX_UNIT_PX, 12);
		editText.setHintTextColor(ColorUtils.setAlphaComponent(Color.WHITE, (int) (256 * .6)));
		editText.setId(View.generateViewId());
		editText.setGravity(textView.getGravity());
		editText.setBackgroundResource(R.drawable.shape_meme_text_background);
		editText.setAllCaps(true);
		editText.setTextColor(textView.getCurrentTextColor());
		editText.setText(textView.getText());
		editText.setPadding(20, 0, 20, 0);
		editText.setTypeface(textView.getTypeface());
		// Adds an AllCaps filter after the existing filters, so typed text is stored in uppercase
		// and not just shown that way by setAllCaps.
		InputFilter[] filters = editText.getFilters();
		InputFilter[] newFilters = new InputFilter[filters.length + 1];
		System.arraycopy(filters, 0, newFilters, 0, filters.length);
		newFilters[filters.length] = new InputFilter.AllCaps();
		editText.setFilters(newFilters);
		// the editor takes over the auto-sized text size of the hidden proxy once it is laid out
		textView.post(() -> {
			editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
			textView.setVisibility(View.INVISIBLE);
			editText.setVisibility(View.VISIBLE);
			// Added only after the first size copy, so later edits keep the editor's size in step
			// with the hidden view.
			editText.addTextChangedListener(new AutoResizeTextWatcher(textView, editText));
		});
		//noinspection ConstantConditions,NewApi
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			editText.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
			editText.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
		}

		return Arrays.asList(textView, editText);
	}

	@OnClick(R.id.imageView)
	void onImageClick() {
		// Hides the keyboard and clears focus for every editor. Before the image loads the list is
		// empty and nothing happens.
		InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		for (MemeTextDescriptor it : memeTextDescriptors) {
			imm.hideSoftInputFromWindow(it.editor.getWindowToken(), 0);
			it.editor.clearFocus();
		}
	}

	/**
	 * Returns null when the drawable is not a BitmapDrawable or when saving throws.
	 */
	private Uri getPhotoShareUri(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

			Bitmap bitmap = bitmapDrawable.getBitmap();
			// Canvas needs a mutable bitmap, so a mutable copy is drawn on and the displayed
			// bitmap stays unchanged.
			Bitmap bitmapMutable = bitmap.copy(bitmap.getConfig(), true);
			Canvas canvas = new Canvas(bitmapMutable);
			for (MemeTextDescriptor it : memeTextDescriptors) {
				// Empty editors are skipped, so a caption the user never filled in is not drawn.
				if (!TextUtils.isEmpty(it.editor.getText())) {
					canvas.save();
					// The editor's top, and not the hidden view's top, is used because dragging
					// moves only the editor. With editor top 350, image top 100, view height 1000
					// and drawable height 600, this gives 350 - 100 - 200 = 50.
					float translateY = it.editor.getTop()
							- imageView.getTop()
							- (imageView.getHeight() + .0f - imageView.getDrawable().getIntrinsicHeight()) / 2;
					canvas.translate(0, translateY);
					// The shift is only vertical; the hidden view already spans the image width
					// and centres its text.
					it.autosizeProxy.draw(canvas);
					canvas.restore();
				}
			}

			try {
				// The history folder is made if it is missing. If writing fails, the catch runs
				// and the method returns null.
				File imagesFolder = new File(requireContext().getFilesDir(), "history");
				imagesFolder.mkdirs();

				// The name carries the current time in milliseconds, so each save makes a new
				// file.
				File file = new File(imagesFolder, "meme_" + System.currentTimeMillis() + ".jpg");
				FileOutputStream stream = new FileOutputStream(file);
				// JPEG at quality 80.
				bitmapMutable.compress(Bitmap.CompressFormat.JPEG, 80, stream);
				stream.close();
				// If the provider's paths do not cover this folder, getUriForFile throws and the
				// catch returns null.
				return FileProvider.getUriForFile(requireContext(), ReflectApp.AUTHORITY_FILE_PROVIDER, file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Each editor has its own listener: a press held for 300 ms buzzes and then allows vertical
	 * dragging by changing the editor's bias.
	 */
	private class DragTouchListener implements View.OnTouchListener {

		float dX;
		float dY;
		boolean moveEnabled;
		boolean isMoving;
		boolean hadFocusOnDown;

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Stores the offset from the finger to the view, so rawY + dY gives the view's
					// new Y with the grip point kept.
					dX = view.getX() - motionEvent.getRawX();
					dY = view.getY() - motionEvent.getRawY();
					hadFocusOnDown = view.hasFocus();
					// If ACTION_UP arrives within 300 ms, moveEnabler is removed and dragging
					// never starts.
					handler.postDelayed(moveEnabler, 300);
					// A first touch focuses the editor; an editor that already has focus is left
					// as it is.
					if (!hadFocusOnDown) {
						view.requestFocus();
					}
					break;

				case MotionEvent.ACTION_MOVE:
					if (moveEnabled) {
						float nY = motionEvent.getRawY() + dY;
						// Turns the position into one relative to the image view, floored at 0.
						nY = Math.max(0, nY - imageView.getY());

						ConstraintLayout content = (ConstraintLayout) MemeCreatorFragment.this.getView();
						ConstraintSet set = new ConstraintSet();
						set.clone(content);
						// The bias that puts the caption's top at nY over the space the drawn image
						// leaves it: nY 300, height 100, gap 200, image 600 gives (300 - 200) /
						// (600 - 100) = 0.2, clamped to 0..1.
						float offsetPercent = nY - (imageView.getHeight() - imageView.getDrawable().getIntrinsicHeight()) / 2.0f;
						// The divisor is the drawn image height minus the caption's own height, so
						// a bias of 1 puts the caption's bottom at the image's bottom.
						offsetPercent /= imageView.getDrawable().getIntrinsicHeight() - view.getHeight();
						offsetPercent = MathUtils.clamp(offsetPercent, 0, 1);
						set.setVerticalBias(view.getId(), offsetPercent);
						set.applyTo(content);
					}
					break;

				case MotionEvent.ACTION_UP:
					// Each gesture must hold again for 300 ms before it can drag.
					moveEnabled = false;
					handler.removeCallbacks(moveEnabler);
					this.isMoving = false;
					break;

				default:
					break;
			}

			// Unless isMoving is set, every event also goes to the editor's own handling, so taps
			// still place the cursor.
			return isMoving || view.onTouchEvent(motionEvent);
		}

		/**
		 * Held per listener, so removeCallbacks cancels only this editor's pending enable.
		 */
		private final Runnable moveEnabler = new Runnable() {
			@Override
			public void run() {
				Vibrator v = (Vibrator) requireContext().getSystemService(Context.VIBRATOR_SERVICE);
				// A 75 ms buzz, with the one-shot effect on API 26+ and the older call below it.
				long vibrationLength = 75;
				//noinspection ConstantConditions,NewApi
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					v.vibrate(VibrationEffect.createOneShot(vibrationLength, VibrationEffect.DEFAULT_AMPLITUDE));
				} else {
					//noinspection deprecation
					v.vibrate(vibrationLength);
				}
				moveEnabled = true;
			}
		};
	}

	/**
	 * Static, so it holds only its two views and no reference to the fragment.
	 */
	private static class AutoResizeTextWatcher implements TextWatcher {
		private TextView textReference;
		private EditText editText;

		private AutoResizeTextWatcher(TextView textReference, EditText editText) {
			this.textReference = textReference;
			this.editText = editText;
		}

		@SuppressWarnings("ConstantConditions")
		@Override
		public void onTextChanged(CharSequence text, int start, int count, final int add) {
			// Copies the editor's text into the hidden view, which then auto-sizes for the new
			// content.
			textReference.setText(text.toString(), TextView.BufferType.NORMAL);
			// The size is read in a posted runnable so the hidden view can re-measure with the new
			// text first.
			textReference.post(() -> {
				editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textReference.getTextSize());
			});
		}

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count, int after) {
		}

		@SuppressWarnings("EmptyMethod")
		@Override
		public void afterTextChanged(Editable text) {
		}
	}
}
