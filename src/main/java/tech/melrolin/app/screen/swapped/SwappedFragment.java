/*
 * Shows a face-swap result over the original photo, with a draggable slider that sets how far
 * right the result container may extend, so the two can be compared. The result comes from the
 * FaceSelectionViewModel owned by the target fragment, and the original arrives as a URI argument.
 * Observers on that view model and on the activity-wide CommonStateViewModel drive the privacy
 * switch, the button states, and the rate, ad and error prompts. Buttons lead to the premium,
 * level and meme screens, while an overflow menu saves the image to the gallery or shares it
 * through the system chooser, Facebook or Twitter. The slider position is kept in fields so a
 * re-created view restores it.
 */
package tech.melrolin.app.screen.swapped;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.ViewCollections;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import tech.melrolin.app.CommonStateViewModel;
import tech.melrolin.app.MainActivity;
import tech.melrolin.app.R;
import tech.melrolin.app.ReflectApp;
import tech.melrolin.app.screen.faceselection.FaceSelectionViewModel;
import tech.melrolin.app.screen.meme.MemeCreatorFragment;
import tech.melrolin.app.screen.settings.PremiumScreenFactory;
import tech.melrolin.app.screen.tabnavigation.TabNavigationFragment;
import tech.melrolin.app.util.GlideApp;

import static tech.melrolin.app.util.ConvertUtil.dpToPx;

public class SwappedFragment extends Fragment {
    private static final String TAG = SwappedFragment.class.getSimpleName();

    /**
     * Bundle key for the original photo URI; newInstance writes it and onCreate reads it back.
     */
    public static final String KEY_ORIGINAL_IMAGE_URI = "SwappedFragment.originalImageUri";

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.imageView) ImageView imageView;
    @BindView(R.id.imageViewOriginal) ImageView imageViewOriginal;
    @BindView(R.id.sliderThumb) View sliderThumb;
    @BindView(R.id.swappedImageContainer) CustomRoundRectView swappedContainer;
    @BindView(R.id.switchPrivacy) SwitchCompat switchPrivacy;
    @BindView(R.id.iconInfo) View iconInfo;
    @BindView(R.id.buttonLevel) View buttonLevel;
    @BindView(R.id.buttonMeme) View buttonMeme;
    @BindView(R.id.buttonRemoveWatermark) View buttonRemoveWatermark;
    @BindString(R.string.share_hashtag) String hashtag;
    @BindDimen(R.dimen.width_swapped_slider) float swappedSliderWidth;
    @BindDimen(R.dimen.radius_tooltip_corner) int tooltipCornerRadius;
    @BindColor(R.color.reflectBlue) int reflectBlueColor;

    float dX;
    float dY;
    /**
     * A value of -1 means the slider has never been dragged, so the layout code computes a default
     * near the right edge of the drawn image. After a drag it holds 40dp plus the clamped touch x.
     */
    private int sliderMargin = -1;
    /**
     * A value of -1 means no drag has happened yet; otherwise it is the clamped touch x plus 25dp.
     * It is floored at 0 whenever it is applied to the container.
     */
    private float sliderMaxRight = -1;

    private FaceSelectionViewModel targetViewModel;
    private CommonStateViewModel commonStateViewModel;

    private Uri originalImageUri;
    /**
     * Captured in onCreate from the same LiveData the observer watches. The first delivery on
     * observe therefore matches it, and only a real change of subscription state triggers a
     * re-swap.
     */
    private boolean previousProSubscriptionState;

    private ViewTooltip.TooltipView tooltip;
    private ViewTooltip.TooltipView tooltipNonMeme;

    /**
     * Created during construction, so it posts to the looper of the thread that built the
     * fragment. The Facebook share path uses it to show the dialog from that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Stores the URI in the arguments so it survives fragment re-creation. The caller must still
     * set a target fragment, because onCreate reads the view model from it.
     */
    public static SwappedFragment newInstance(Uri originalImageUri) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_ORIGINAL_IMAGE_URI, originalImageUri);
        SwappedFragment fragment = new SwappedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the target fragment's view model instead of one scoped to this fragment, so the
        // swap result, flags and events are shared with the screen that started the swap. The same
        // target is later handed to SwapLevelFragment and MemeCreatorFragment.
        targetViewModel = ViewModelProviders.of(getTargetFragment()).get(FaceSelectionViewModel.class);
        commonStateViewModel = ViewModelProviders.of(requireActivity()).get(CommonStateViewModel.class);
        // Boolean.TRUE.equals treats a not-yet-set (null) value as "not subscribed".
        previousProSubscriptionState = Boolean.TRUE.equals(commonStateViewModel.getProSubscriptionIsActive().getValue());

        // Without arguments originalImageUri stays null; Glide then receives a null model for the
        // original image.
        if (getArguments() != null) {
            originalImageUri = getArguments().getParcelable(KEY_ORIGINAL_IMAGE_URI);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_swapped, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final MainActivity mainActivity = (MainActivity) requireActivity();

        // The toolbar is padded below the status bar right away, before any other layout work
        // here.
        mainActivity.getInsetsHelper().insetViewsWithStatusBarNow(toolbar);

        // Toolbar navigation goes through the activity's back handling, so it reaches the same
        // callback registered below as the system back button.
        toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());

        // The callback is bound to the view lifecycle, so it is removed when the view is
        // destroyed. Leaving by back pops this entry and counts one more completed swap.
        requireActivity().getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        requireFragmentManager().popBackStack();
                        commonStateViewModel.incrementSwapCount();
                    }
                });

        GlideApp.with(this)
                .load(originalImageUri)
                .fitCenter()
                .into(imageViewOriginal);

        // If the view model has no swap response, a null model is passed and no result bitmap is
        // produced. The setResource override below then returns early.
        GlideApp.with(this)
                .load(targetViewModel.getSwapResponse() != null ? targetViewModel.getSwapResponse().getImagePath() : null)
                .fitCenter()
                .into(new DrawableImageViewTarget(imageView) {
                    @Override
                    protected void setResource(@Nullable Drawable resource) {
                        super.setResource(resource);

                        // A null resource arrives when the target is cleared or no image is set;
                        // there is nothing to measure, so the slider is left alone.
                        if (resource == null) {
                            return;
                        }

                        if (imageView == null) {
                            return;
                        }

                        // Posting defers the work until after the pending layout pass, so getWidth
                        // and the new drawable's intrinsic width are both settled. The view may
                        // have been unbound by then, which is why the checks are repeated inside.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (imageView == null) {
                                    return;
                                }

                                if (imageView.getDrawable() == null) {
                                    return;
                                }

                                ConstraintLayout constraintLayout = (ConstraintLayout) SwappedFragment.this.getView();
                                ConstraintSet constraintSet = new ConstraintSet();
                                constraintSet.clone(constraintLayout);
                                // Default: the right edge of the horizontally centred image, minus
                                // 13dp. Example: a view 1080px wide with a drawable 800px wide
                                // leaves a gap of (1080-800)/2 = 140 on each side, so the edge is
                                // at 940. At a density of 3, 13dp is 39px, giving a margin of 901.
                                constraintSet.setMargin(R.id.sliderTop, ConstraintSet.LEFT, sliderMargin == -1
                                        ? imageView.getWidth()
                                        - (imageView.getWidth() - imageView.getDrawable().getIntrinsicWidth()) / 2
                                        - dpToPx(requireContext(), 13)
                                        : sliderMargin);
                                // Cloning the current layout and reapplying it changes only the
                                // sliderTop margin and keeps every other constraint.
                                constraintSet.applyTo(constraintLayout);

                                // A previous drag wins over the computed default, so the slider
                                // keeps its place when the view is rebuilt.
                                if (sliderMaxRight != -1) {
                                    swappedContainer.setMaxRight(Math.max(0, sliderMaxRight));
                                } else {
                                    // Same edge formula as the slider margin, inset by 26dp. With
                                    // the numbers above at density 3, this gives 940 - 78 = 862.
                                    swappedContainer.setMaxRight(imageView.getWidth()
                                            - (imageView.getWidth() - imageView.getDrawable().getIntrinsicWidth()) / 2
                                            - dpToPx(requireContext(), 26));
                                }
                            }
                        });
                    }
                });

        // When the subscription state really changes, this screen is popped and the swap is run
        // again with the purchase SKU and token. The watermark button is hidden for subscribers on
        // every delivery, including the first.
        commonStateViewModel.getProSubscriptionIsActive().observe(getViewLifecycleOwner(), isActive -> {
            if (previousProSubscriptionState != isActive) {
                previousProSubscriptionState = isActive;
                requireFragmentManager().popBackStack();
                targetViewModel.swap(commonStateViewModel.getPurchaseSku(), commonStateViewModel.getPurchaseToken());
            }

            buttonRemoveWatermark.setVisibility(Boolean.TRUE.equals(isActive) ? View.GONE : View.VISIBLE);
        });

        // Setting the switch fires onPrivacySwitchToggled. That handler compares against this same
        // LiveData value, so the echo does not write the flag back.
        targetViewModel.getResultPrivateFlagState().observe(getViewLifecycleOwner(), switchPrivacy::setChecked);

        // ViewCollections.set applies the setter to all three buttons with the same value. The
        // resulting activated state is what alertNonMemeMode and onMemeClick read to detect meme
        // mode.
        targetViewModel.getMemeCreatedState().observe(getViewLifecycleOwner(), aBoolean ->
                ViewCollections.set(Arrays.asList(buttonLevel, buttonMeme, buttonRemoveWatermark),
                        (view, value, index) -> view.setActivated(Boolean.TRUE.equals(value)),
                        aBoolean));

        // The rate dialog is skipped for subscribers and for users who already pressed rate, as
        // recorded in default shared preferences.
        targetViewModel.getShowRateEvent().observe(getViewLifecycleOwner(), aVoid -> {
            if (Boolean.TRUE.equals(commonStateViewModel.getProSubscriptionIsActive().getValue())) {
                return;
            }

            if (!PreferenceManager.getDefaultSharedPreferences(requireContext())
                    .getBoolean(ReflectApp.KEY_USER_PRESSED_RATE, false)) {
                new RateAppDialogFragment().show(requireFragmentManager(), null);
            }
        });

        targetViewModel.getShowAdEvent().observe(getViewLifecycleOwner(), aVoid ->
                ((MainActivity) requireActivity()).showInterstitial());

        // A failed public-flag update shows a no-network toast pinned to the top centre.
        targetViewModel.getAlertPublicFlagUpdateFailed().observe(getViewLifecycleOwner(), aVoid -> {
            Toast toast = Toast.makeText(requireContext(), R.string.message_no_network, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
            toast.show();
        });
    }

    /**
     * Open tooltips are closed when the screen stops, so none stays on screen over another view.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (tooltip != null) tooltip.close();
        if (tooltipNonMeme != null) tooltipNonMeme.close();
    }

    /**
     * Pops back to and including the first entry of this fragment manager's back stack, clearing
     * every screen stacked there. Any exception, such as an empty back stack, is swallowed and
     * nothing is popped.
     */
    @OnClick(R.id.btnDone)
    void onDoneClick() {
        try {
            FragmentManager fragmentManager = requireFragmentManager();
            FragmentManager.BackStackEntry firstEntry = fragmentManager.getBackStackEntryAt(0);
            fragmentManager.popBackStack(firstEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception ignore) {
        }
    }

    /**
     * Every menu item click increments the share count, including Download. Download saves the
     * displayed bitmap to the gallery through saveImage, not through DownloadManager.
     */
    private final PopupMenu.OnMenuItemClickListener moreMenuClickListener = item -> {
        commonStateViewModel.incrementShareCount();

        switch (item.getItemId()) {
            case R.id.actionDownload: {
                saveImage();
                return true;
            }

            case R.id.actionShare: {
                commonStateViewModel.onLogPlainEvent("share", "local");
                Intent shareIntent = createShareIntent();
                startActivity(Intent.createChooser(shareIntent, getString(R.string.image_menu_share)));
                return true;
            }

            case R.id.actionShareFacebook: {
                commonStateViewModel.onLogPlainEvent("share", "facebook");
                // When the Facebook share dialog cannot show photo content, a toast is shown
                // instead. True is still returned, so the menu treats the click as handled.
                if (!ShareDialog.canShow(SharePhotoContent.class)) {
                    Toast.makeText(requireContext(), R.string.share_facebook_app_not_available, Toast.LENGTH_SHORT).show();
                    return true;
                }

                // The image is fetched again by URL with submit(), so no view target is involved.
                // A failed load shows nothing, and a drawable that is not a BitmapDrawable is
                // silently ignored.
                GlideApp.with(this)
                        .load(targetViewModel.getSwapResponse().getImagePath())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e,
                                                        Object model,
                                                        Target<Drawable> target,
                                                        boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(final Drawable resource,
                                                           Object model,
                                                           Target<Drawable> target,
                                                           DataSource dataSource,
                                                           boolean isFirstResource) {
                                if (resource instanceof BitmapDrawable) {
                                    // The dialog is posted to the handler rather than shown
                                    // directly from the Glide callback. Returning false afterwards
                                    // lets the request finish normally.
                                    handler.post(() -> {
                                        SharePhotoContent content = new SharePhotoContent.Builder()
                                                .addPhoto(new SharePhoto.Builder()
                                                        .setBitmap(((BitmapDrawable) resource).getBitmap())
                                                        .build())
                                                .setShareHashtag(new ShareHashtag.Builder()
                                                        .setHashtag(hashtag)
                                                        .build())
                                                .build();
                                        ShareDialog.show(SwappedFragment.this, content);
                                    });
                                }
                                return false;
                            }
                        })
                        .submit();

                return true;
            }

            // Sign-in is delegated to the activity; the tweet composer opens only from
            // twitterSessionCallback.success.
            case R.id.actionShareTwitter: {
                commonStateViewModel.onLogPlainEvent("share", "twitter");
                ((MainActivity) requireActivity()).signInTwitter(this.twitterSessionCallback);
                return true;
            }

            default: return false;
        }
    };

    /**
     * The popup is anchored at the end edge of the tapped button and rebuilt on each tap.
     */
    @OnClick(R.id.buttonMore)
    void onShareClick(View view) {
        PopupMenu popup = new PopupMenu(requireContext(), view, Gravity.END);
        popup.setOnMenuItemClickListener(moreMenuClickListener);
        popup.inflate(R.menu.menu_swapped_more);
        popup.show();
    }

    /**
     * Checks run in order: the meme-mode tooltip, the analytics event, the subscription gate, then
     * the face limit. Only a subscriber with at most three mapped faces reaches the level screen.
     * For example, four faces show a tooltip, while three open SwapLevelFragment with the same
     * target so it shares the view model.
     */
    @OnClick(R.id.buttonLevel)
    void onLevelClick(View view) {
        if (alertNonMemeMode(view)) {
            return;
        }

        commonStateViewModel.onLogPlainEvent("swap_lvl", null);

        if (!Boolean.TRUE.equals(commonStateViewModel.getProSubscriptionIsActive().getValue())) {
            // Passing null makes alertNonMemeMode return false, so non-subscribers always land on
            // the premium screen.
            onRemoveWatermarkClick(null);
            return;
        }

        if (targetViewModel.getSwapResponse() != null
                && targetViewModel.getSwapResponse().getFaceMapping() != null
                && targetViewModel.getSwapResponse().getFaceMapping().size() > 3) {
            alertMaxThreeFaces();
            return;
        }

        Fragment swapLevelFragment = SwapLevelFragment.newInstance(originalImageUri);
        swapLevelFragment.setTargetFragment(getTargetFragment(), getTargetRequestCode());
        ((TabNavigationFragment) getParentFragment()).replaceFragmentToBackstack(swapLevelFragment);
    }

    /**
     * The remote-config string chooses which premium screen variant to open. The activity, not the
     * tab container, pushes it on its own back stack.
     */
    @OnClick(R.id.buttonRemoveWatermark)
    void onRemoveWatermarkClick(View view) {
        if (alertNonMemeMode(view)) {
            return;
        }

        String screenVariant = FirebaseRemoteConfig.getInstance().getString("premium_screen_variant");
        Fragment premiumFragment = PremiumScreenFactory.newPremiumFragmentInstance(screenVariant);
        ((MainActivity) requireActivity()).replaceFragmentToBackstack(premiumFragment);
    }

    @OnClick(R.id.buttonMeme)
    void onMemeClick(View view) {
        commonStateViewModel.onLogPlainEvent("meme_create", null);

        // Unlike the level button, meme creation skips the meme-mode tooltip; subscribers are
        // gated first.
        if (!Boolean.TRUE.equals(commonStateViewModel.getProSubscriptionIsActive().getValue())) {
            onRemoveWatermarkClick(null);
            return;
        }

        if (targetViewModel.getSwapResponse() == null) {
            return;
        }

        // An activated button means a meme is already applied, so the user confirms before the
        // creator reopens.
        if (view.isActivated()) {
            new MaterialAlertDialogBuilder(requireContext())
                    .setMessage(R.string.swapped_meme_already_applied)
                    .setPositiveButton(R.string.text_yes, (dialog, which) -> showMemeCreator())
                    .setNegativeButton(R.string.text_no, null)
                    .show();
        } else {
            showMemeCreator();
        }
    }

    /**
     * The meme creator inherits this fragment's target and request code, so it uses the same
     * FaceSelectionViewModel.
     */
    private void showMemeCreator() {
        Fragment memeCreatorFragment = MemeCreatorFragment.newInstance();
        memeCreatorFragment.setTargetFragment(getTargetFragment(), getTargetRequestCode());
        ((TabNavigationFragment) getParentFragment()).replaceFragmentToBackstack(memeCreatorFragment);
    }

    /**
     * With storage permission granted, the remote image is queued with DownloadManager. Otherwise
     * request code 0 is used, and a grant reported to onRequestPermissionsResult runs saveImage.
     */
    void onDownloadClick() {
        if (targetViewModel.getSwapResponse() == null) {
            return;
        }

        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            downloadImage();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    /**
     * If the info tooltip is open, calling onIconInfoClick closes it. The label follows the
     * switch, and the view model receives the inverse of isChecked (checked means private). It is
     * written only when it differs from the current state, so updates coming from the observer are
     * not sent back.
     */
    @OnCheckedChanged(R.id.switchPrivacy)
    void onPrivacySwitchToggled(CompoundButton buttonView, boolean isChecked) {
        if (tooltip != null) {
            onIconInfoClick();
        }

        buttonView.setText(isChecked ? R.string.swapped_picture_private : R.string.swapped_picture_public);

        if (!Boolean.valueOf(isChecked).equals(targetViewModel.getResultPrivateFlagState().getValue())) {
            targetViewModel.setImagePublicFlag(!isChecked);
        }
    }

    @OnClick(R.id.iconInfo)
    void onIconInfoClick() {
        // The tooltip stays until it is clicked or closed. Its onHide listener clears the field,
        // so the next tap creates a new one.
        if (tooltip == null) {
            tooltip = ViewTooltip.on(this, iconInfo)
                    .autoHide(false, 0L)
                    .clickToHide(true)
                    .corner(tooltipCornerRadius)
                    .color(reflectBlueColor)
                    .onHide(view1 -> tooltip = null)
                    .withShadow(false)
                    .position(ViewTooltip.Position.BOTTOM)
                    .setTextGravity(Gravity.CENTER_HORIZONTAL)
                    .text(R.string.swapped_public_switch_tooltip)
                    .show();
        } else {
            tooltip.close();
        }
    }

    /**
     * Returns false for a null or non-activated view, letting the caller continue. Otherwise it
     * replaces any current tooltip with one that hides after 1500ms and returns true to stop the
     * click. The meme button gets its own message; the other buttons share one.
     */
    private boolean alertNonMemeMode(View view) {
        if (view == null || !view.isActivated()) {
            return false;
        }

        if (tooltipNonMeme != null) {
            tooltipNonMeme.close();
        }

        tooltipNonMeme = ViewTooltip.on(this, view)
                .autoHide(true, 1500)
                .clickToHide(true)
                .corner(tooltipCornerRadius)
                .color(reflectBlueColor)
                .onHide(view1 -> tooltipNonMeme = null)
                .withShadow(false)
                .position(ViewTooltip.Position.TOP)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .text(view.getId() == buttonMeme.getId()
                        ? R.string.swapped_available_meme_already_applied
                        : R.string.swapped_available_in_non_meme_mode)
                .show();

        return true;
    }

    /**
     * Shares the tooltipNonMeme slot with alertNonMemeMode, so at most one of these tooltips is
     * shown at a time.
     */
    private void alertMaxThreeFaces() {
        if (tooltipNonMeme != null) {
            tooltipNonMeme.close();
        }

        tooltipNonMeme = ViewTooltip.on(this, buttonLevel)
                .autoHide(true, 1500)
                .clickToHide(true)
                .corner(tooltipCornerRadius)
                .color(reflectBlueColor)
                .onHide(view1 -> tooltipNonMeme = null)
                .withShadow(false)
                .position(ViewTooltip.Position.TOP)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .text(R.string.swapped_swap_level_max_three_faces)
                .show();
    }

    /**
     * Down and move are consumed and reposition the slider. Any other action, such as up or
     * cancel, returns false and is not consumed.
     */
    @OnTouch(R.id.sliderContainer)
    boolean onTouch(View view, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dX = view.getX() - event.getRawX();
                dY = view.getY() - event.getRawY();
                updateSliderPosition(event);
                break;

            case MotionEvent.ACTION_MOVE:
                updateSliderPosition(event);
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * The touch x, measured relative to the container, is clamped between dead points around the
     * centred drawable. Example at density 3 with a view 1080px wide and a drawable 800px wide:
     * left = 140 - 81 = 59 and right = 140 + 800 - 66 = 874. A touch at 1000 with the container at
     * x 0 becomes 874, the margin becomes 120 + 874 = 994, and maxRight becomes 874 + 75 = 949.
     */
    private void updateSliderPosition(MotionEvent event) {
        float leftDeadPoint = (imageView.getWidth() - getOptionalDrawableIntrinsicWidth(imageView)) / 2f
                - dpToPx(requireContext(), 27);
        float rightDeadPoint = (imageView.getWidth() - getOptionalDrawableIntrinsicWidth(imageView)) / 2f
                + getOptionalDrawableIntrinsicWidth(imageView)
                - dpToPx(requireContext(), 22);
        float newX = Math.min(rightDeadPoint,
                Math.max(leftDeadPoint, event.getRawX() - swappedContainer.getX()));

        ConstraintLayout constraintLayout = (ConstraintLayout) getView();
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        // The value is stored so the setResource path reuses it instead of the default when the
        // image is laid out again.
        sliderMargin = (int) (dpToPx(requireContext(), 40) + newX);
        constraintSet.setMargin(R.id.sliderTop, ConstraintSet.LEFT, sliderMargin);
        constraintSet.applyTo(constraintLayout);

        sliderMaxRight = newX + dpToPx(requireContext(), 25);
        swappedContainer.setMaxRight(Math.max(0, sliderMaxRight));
    }

    /**
     * Without a shareable URI, the intent carries only the subject, with no stream or MIME type.
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.message_share));
        Uri imageUri = imageView != null && imageView.getDrawable() != null
                ? getPhotoShareUri(imageView.getDrawable())
                : null;
        if (imageUri != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/*");
        }
        return shareIntent;
    }

    /**
     * The bitmap is written as a PNG, which ignores the quality argument, into the app's files
     * directory under a millisecond timestamp name. It is then exposed through the FileProvider
     * authority. A drawable that is not a BitmapDrawable, or any write failure, yields null.
     */
    private Uri getPhotoShareUri(Drawable drawable) {
        Uri uri = null;

        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            try {
                File file = new File(requireContext().getFilesDir(), "share_image_" + System.currentTimeMillis() + ".png");
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
                out.close();
                uri = FileProvider.getUriForFile(requireContext(), ReflectApp.AUTHORITY_FILE_PROVIDER, file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return uri;
    }

    /**
     * Only the first grant result is checked and the request code is ignored, so both permission
     * requests in this class end in saveImage.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveImage();
        }
    }

    /**
     * Before queueing, every existing download is scanned for the same URI, so the same image is
     * not queued twice. On an empty cursor, moveToFirst leaves it after the last row and the loop
     * is skipped. The file goes into a subfolder of the public Downloads directory, named by the
     * URL's last path segment.
     */
    private void downloadImage() {
        Uri downloadUri = Uri.parse(targetViewModel.getSwapResponse().getImagePath());
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Reflect/" + downloadUri.getLastPathSegment());
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);

        Cursor cursor = manager.query(new DownloadManager.Query());
        cursor.moveToFirst();
        try {
            while (!cursor.isAfterLast()) {
                String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                if (uri.equals(downloadUri.toString())) {
                    Toast.makeText(getContext(), R.string.image_message_already_downloaded, Toast.LENGTH_LONG).show();
                    return;
                }
                cursor.moveToNext();
            }
        } finally {
            // The finally block also closes the cursor on the early return for an
            // already-downloaded image.
            cursor.close();
        }

        Toast.makeText(getContext(), R.string.image_message_downloading_started, Toast.LENGTH_LONG).show();
        manager.enqueue(request);
    }

    /**
     * Exposes the URI this screen was created with.
     */
    public Uri getOriginalImageUri() {
        return originalImageUri;
    }

    /**
     * After a Twitter sign-in succeeds, the full result file is downloaded through Glide. The
     * model is cast back to the image path string to name the copy. A failed download, or a failed
     * sign-in, produces no feedback.
     */
    private final Callback<TwitterSession> twitterSessionCallback = new Callback<TwitterSession>() {
        @Override
        public void success(Result<TwitterSession> result) {
            GlideApp.with(SwappedFragment.this)
                    .download(targetViewModel.getSwapResponse().getImagePath())
                    .listener(new RequestListener<File>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e,
                                                    Object model,
                                                    Target<File> target,
                                                    boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(File resource,
                                                       Object model,
                                                       Target<File> target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {
                            // copy the downloaded file under the last path segment of its URL
                            File copy = ((MainActivity) requireActivity()).getImageRepository()
                                    .saveImageToWorkDir(resource, Uri.parse((String) model).getLastPathSegment());
                            // A null copy means the save to the work directory failed, and the
                            // composer is not opened.
                            if (copy != null) {
                                Uri uri = Uri.fromFile(copy);
                                // The composer uses whichever session the session manager reports
                                // as active, not the one passed in result.
                                TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
                                Intent intent = new ComposerActivity.Builder(requireContext())
                                        .session(session)
                                        .image(uri)
                                        .text(getString(R.string.message_share))
                                        .hashtags(hashtag)
                                        .createIntent();
                                startActivity(intent);
                            }
                            return false;
                        }
                    })
                    .submit();
        }

        @Override
        public void failure(TwitterException exception) {
        }
    };

    /**
     * Returns 0 when no drawable is set, so the slider math treats the whole view width as empty
     * margin.
     */
    private int getOptionalDrawableIntrinsicWidth(ImageView imageView) {
        return imageView.getDrawable() != null
                ? imageView.getDrawable().getIntrinsicWidth()
                : 0;
    }

    /**
     * Loads an image URL at full size on a background thread and inserts it into MediaStore on the
     * main thread. Holding the context weakly means a finished or destroyed screen is not kept
     * alive by the task.
     */
    static class SaveToGalleryTask extends AsyncTask<String, Void, Drawable> {

        private final WeakReference<Context> contextRef;

        public SaveToGalleryTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected Drawable doInBackground(String... url) {
            try {
                // get() blocks the worker thread until Glide finishes. A failure is logged and
                // turned into a null result.
                return contextRef.get() == null ? null :
                        GlideApp.with(contextRef.get())
                                .load(url[0])
                                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Drawable result) {
            // If the context was collected meanwhile, the result is dropped with no toast.
            if (contextRef.get() == null) {
                return;
            }

            if (result == null) {
                Toast.makeText(contextRef.get(), R.string.image_message_failed_to_download, Toast.LENGTH_LONG).show();
                return;
            }

            try {
                if (result instanceof BitmapDrawable) {
                    // The title is the app name in lower case, an underscore, then the local time
                    // to the second.
                    String displayName = contextRef.get().getString(R.string.app_name).toLowerCase();
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                    MediaStore.Images.Media.insertImage(contextRef.get().getContentResolver(),
                            ((BitmapDrawable) result).getBitmap(),
                            displayName + "_" + timeStamp,
                            null);
                } else {
                    // A non-bitmap drawable is thrown here so it lands in the same log-only catch
                    // as an insert failure.
                    throw new RuntimeException("Drawable is not BitmapDrawable");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the bitmap currently shown in imageView, as Glide sized it with fitCenter, rather than
     * fetching the URL again. Without permission it requests it and returns; a grant re-enters
     * this method. A drawable that is not a BitmapDrawable is skipped with no toast.
     */
    private void saveImage() {
        if (imageView == null) {
            return;
        }

        if (ContextCompat.checkSelfPermission(requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            return;
        }

        Drawable drawable = imageView.getDrawable();

        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

            String displayName = getString(R.string.app_name).toLowerCase();
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());

            String imageUrl = null;

            try {
                // insertImage may return null or throw. Both cases leave imageUrl null and show
                // the failure toast.
                imageUrl = MediaStore.Images.Media.insertImage(
                        requireContext().getContentResolver(),
                        bitmap,
                        displayName + "_" + timeStamp,
                        null);
            } catch (Exception ignore) {
            }

            if (imageUrl != null) {
                Toast.makeText(requireContext(), R.string.image_message_downloaded_to_gallery, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(requireContext(), R.string.image_message_failed_to_save, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
