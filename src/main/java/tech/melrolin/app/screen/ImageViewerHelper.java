/*
 * Shows a full-screen pager over a list of images with a toolbar overlay, and carries out the
 * overlay's menu actions. These are removing an image from history, saving it to the gallery,
 * sharing it through the Facebook or Twitter SDKs or a system chooser, and reporting it.
 * showViewer must run first, because it sets the context, Glide requests, repository, view model,
 * handler and overlay that every later action reads. The helper listens to the overlay's menu and
 * tracks the visible page through onImageChange, and currentImagePos picks the image each action
 * works on. A save deferred for permission resumes only when the permission result reaches
 * onRequestPermissionsResult.
 */
package tech.melrolin.app.screen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.stfalcon.imageviewer.StfalconImageViewer;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tech.melrolin.app.CommonStateViewModel;
import tech.melrolin.app.MainActivity;
import tech.melrolin.app.R;
import tech.melrolin.app.ReflectApp;
import tech.melrolin.app.ReflectImageRepository;
import tech.melrolin.app.api.ReflectApi;
import tech.melrolin.app.data.ImageInfo;
import tech.melrolin.app.util.GlideApp;
import tech.melrolin.app.util.GlideRequests;

public class ImageViewerHelper implements Toolbar.OnMenuItemClickListener {

    /**
     * These four are replaced by each call to showViewer and read by the menu actions and async
     * callbacks afterwards.
     */
    Context context;
    Fragment fragment;
    Handler handler;
    ReflectImageRepository imageRepository;

    /**
     * Blocks a second viewer from opening; it is set after show() and cleared by the dismiss
     * listener.
     */
    private boolean isShowing;
    /**
     * True while a gallery save waits on the storage permission request started in saveToGallery.
     */
    private boolean savePending = false;
    private StfalconImageViewer<ImageInfo> stfalconImageViewer;
    /**
     * A copy of the caller's list, so removals made here do not change the list the caller passed
     * in.
     */
    private List<ImageInfo> imageList;
    /**
     * Index into imageList of the page on screen, kept current by onImageChange.
     */
    private int currentImagePos;
    private ImageOverlayView imageOverlayView;
    /**
     * Runs after each confirmed removal; it may be null.
     */
    private Runnable imageModifiedAction;
    private CommonStateViewModel commonStateViewModel;
    private GlideRequests glide;

    /**
     * Same as the four-argument form, with no action after a removal.
     */
    public void showViewer(Fragment fragment, ImageInfo imageStartItem, List<ImageInfo> imageList) {
        showViewer(fragment, imageStartItem, imageList, null);
    }

    public void showViewer(Fragment fragment, ImageInfo imageStartItem, List<ImageInfo> imageList, Runnable afterModificationAction) {
        // A call while the viewer is already up is ignored.
        if (isShowing)
            return;

        this.fragment = fragment;
        context = fragment.requireContext();
        glide = GlideApp.with(fragment);
        // Assumes the fragment is hosted by MainActivity; with any other host the cast fails.
        imageRepository = ((MainActivity)fragment.requireActivity()).getImageRepository();
        this.imageList = new ArrayList<>(imageList);
        imageModifiedAction = afterModificationAction;

        // The handler is bound to the calling thread's looper, and Glide callbacks post their
        // toasts and share dialog through it.
        handler = new Handler();
        // Scoped to the activity, so its counters and event log are shared with the other
        // fragments of that activity.
        commonStateViewModel =
                ViewModelProviders.of(fragment.requireActivity()).get(CommonStateViewModel.class);
        // The overlay routes its menu clicks, and its navigation click as a null item, back to
        // onMenuItemClick here.
        imageOverlayView = new ImageOverlayView(fragment.requireContext(), this);

        // Finds the start page by matching imagePath. For paths [a, b, c] and a start item with
        // path b, startPosition becomes 1.
        int startPosition = -1;
        ImageInfo imageInfo;
        for (int i = 0; i < imageList.size(); i++) {
            imageInfo = imageList.get(i);
            if (imageStartItem.imagePath.equals(imageInfo.imagePath)) {
                startPosition = i;
                break;
            }
        }

        // With no match nothing is shown and isShowing stays false, although the fields above have
        // already been replaced.
        if (startPosition == -1)
            return;

        // Runs before the viewer exists so the overlay menu already fits the first page; it
        // depends on imageList and imageOverlayView being set above.
        onImageChange(startPosition);

        // The builder receives the caller's list, while removals later pass the helper's copy
        // through updateImages. Each page loads with Glide, fitted to the view, and shows an inset
        // sad-face drawable if the load fails.
        stfalconImageViewer = new StfalconImageViewer
                .Builder<>(fragment.requireContext(), imageList, (imageView, image) -> {
                    glide.load(image.imagePath)
                            .error(new InsetDrawable(
                                    AppCompatResources.getDrawable(context, R.drawable.ic_face_sad), 50))
                            .fitCenter()
                            .into(imageView);
                })
                .withStartPosition(startPosition)
                .withOverlayView(imageOverlayView)
                .withImageChangeListener(this::onImageChange)
                .withImagesMargin(R.dimen.image_viewer_page_margin)
                .withDismissListener(() -> {
                    // Clearing the flag lets showViewer open a viewer again.
                    isShowing = false;
                    // Only a list whose first image is remote decrements the view model's counter.
                    // The check reads the caller's list, not the copy.
                    if (!isLocalImage(imageList.get(0)))
                        commonStateViewModel.decrementTopSwapsViewCount();
                })
                .show();

        // Set only after show(), so the early return above leaves the helper able to open again.
        isShowing = true;
    }

    @Override
    public boolean onMenuItemClick(@Nullable MenuItem item) {
        // A null item comes from the overlay's navigation button and closes the viewer.
        if (item == null) {
            stfalconImageViewer.dismiss();
            return true;
        }
        // Once every image has been removed there is nothing to act on.
        if (imageList.isEmpty())
            return false;

        // Captured here, so the dialog and async callbacks below act on this image even if the
        // page changes before they run.
        ImageInfo currentImage = imageList.get(currentImagePos);

        switch (item.getItemId()) {
            case R.id.actionRemove:
                // Removal waits for confirmation. The positive action drops the image from the
                // copy, refreshes the pager, deletes the image from the repository history, then
                // runs the caller's action.
                AlertDialog dialog = new MaterialAlertDialogBuilder(context)
                        .setMessage(R.string.image_message_sure_to_remove)
                        .setNegativeButton(R.string.text_cancel, null)
                        .setPositiveButton(R.string.image_menu_remove, (dialogInterface, i) -> {
                            imageList.remove(currentImage);
                            stfalconImageViewer.updateImages(imageList);
                            imageRepository.removeImageFromHistory(currentImage.imagePath);

                            if (imageModifiedAction != null)
                                imageModifiedAction.run();
                        })
                        .create();

                // The positive button is restyled in the show listener because the dialog's
                // buttons exist by then. The cast expects the Material theme to supply a
                // MaterialButton.
                dialog.setOnShowListener(dialogInterface -> {
                    MaterialButton positiveButton = (MaterialButton) ((AlertDialog) dialogInterface)
                            .getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setTextColor(
                            ContextCompat.getColor(context, R.color.reflectRed));
                    positiveButton.setRippleColor(ColorStateList.valueOf(
                            ContextCompat.getColor(context, R.color.reflectRed)));
                });

                dialog.show();
                return true;
            case R.id.actionDownload:
                saveToGallery();
                return true;
            case R.id.actionShare:
                // Share targets open in a popup anchored to the overlay toolbar at its top end.
                PopupMenu popupMenu = new PopupMenu(
                        context, imageOverlayView.toolbar, Gravity.TOP | Gravity.END);
                popupMenu.inflate(R.menu.menu_share);
                popupMenu.setOnMenuItemClickListener((MenuItem menuItem) -> {
                    // Every pick in the popup counts as a share, including the Facebook pick that
                    // returns early when sharing is unavailable.
                    commonStateViewModel.incrementShareCount();

                    switch (menuItem.getItemId()) {
                        case R.id.actionShareFacebook:
                            commonStateViewModel.onLogPlainEvent("share", "facebook");

                            // When the share dialog cannot show photo content, a toast replaces
                            // it.
                            if (!ShareDialog.canShow(SharePhotoContent.class)) {
                                Toast.makeText(context,
                                        R.string.share_facebook_app_not_available,
                                        Toast.LENGTH_SHORT).show();
                                return true;
                            }

                            // Loads the image as a drawable; only a BitmapDrawable result is
                            // shared, and the dialog is opened through the handler on its thread.
                            glide.load(currentImage.imagePath)
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model,
                                                                    Target<Drawable> target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model,
                                                                       Target<Drawable> target, DataSource dataSource,
                                                                       boolean isFirstResource) {
                                            if (resource instanceof BitmapDrawable)
                                                handler.post(() -> {
                                                    Bitmap bitmap = ((BitmapDrawable)resource).getBitmap();
                                                    SharePhotoContent shareContent = new SharePhotoContent.Builder()
                                                            .addPhoto(new SharePhoto.Builder()
                                                                    .setBitmap(bitmap)
                                                                    .build())
                                                            .setShareHashtag(new ShareHashtag.Builder()
                                                                    .setHashtag(context.getString(R.string.share_hashtag))
                                                                    .build())
                                                            .build();
                                                    ShareDialog.show(fragment, shareContent);
                                                });
                                            // Returning false lets Glide go on with its normal
                                            // handling of the target.
                                            return false;
                                        }
                                    })
                                    .submit();
                            return true;
                        case R.id.actionShareTwitter:
                            // Logs the pick and asks MainActivity to sign in;
                            // twitterSessionCallback composes the post once sign-in succeeds.
                            commonStateViewModel.onLogPlainEvent("share", "twitter");
                            ((MainActivity) fragment.requireActivity()).signInTwitter(twitterSessionCallback);
                            return true;
                        case R.id.actionShareOther:
                            commonStateViewModel.onLogPlainEvent("share", "local");

                            // Downloads the file through Glide, copies it into the repository work
                            // dir, and offers it to other apps through a FileProvider content URI
                            // in a chooser.
                            glide.download(currentImage.imagePath)
                                    .listener(new RequestListener<File>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model,
                                                                    Target<File> target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(File filePath, Object model,
                                                                       Target<File> target, DataSource dataSource,
                                                                       boolean isFirstResource) {
                                            // The model is the string given to download, so for a
                                            // URL ending in /results/face.jpg the saved name is
                                            // face.jpg.
                                            String imageName = Uri.parse((String) model).getLastPathSegment();
                                            File out = imageRepository.saveImageToWorkDir(filePath, imageName);
                                            // If the copy returns null, the action ends without
                                            // any message.
                                            if (out != null) {
                                                Uri uri = FileProvider.getUriForFile(context,
                                                        ReflectApp.AUTHORITY_FILE_PROVIDER, out);
                                                Intent shareIntent = createShareIntent(uri);
                                                fragment.startActivity(Intent.createChooser(
                                                        shareIntent, context.getString(R.string.image_menu_share)));
                                            }
                                            return false;
                                        }
                                    })
                                    .submit();
                            return true;
                    }

                    // Popup items not matched above are reported as unhandled.
                    return false;
                });

                popupMenu.show();
                return true;
            case R.id.actionReport:
                // A report sends the image id with the top-swap report kind and null as the third
                // argument.
                ReportImageDialogFragment.newInstance(
                        currentImage.id, ReflectApi.REPORT_KIND_TOP_SWAP, null)
                        .show(fragment.requireActivity().getSupportFragmentManager(), null);
                return true;
        }

        // Menu ids not matched above fall through as unhandled.
        return false;
    }

    private void onImageChange(int position) {
        // Called on each page change and once before the viewer opens, so the position and the
        // overlay menu always match the visible page.
        currentImagePos = position;
        imageOverlayView.updateMenu(isLocalImage(imageList.get(position)));
    }

    private boolean isLocalImage(ImageInfo imageInfo) {
        // A null path counts as remote.
        if (imageInfo.imagePath == null)
            return false;

        // Any path not starting with http is local. A file path or content URI is local, while
        // http and https URLs are remote.
        return !imageInfo.imagePath.startsWith("http");
    }

    /**
     * Builds an ACTION_SEND intent for one image, and the read-URI grant lets the receiving app
     * open the content URI.
     */
    final Intent createShareIntent(Uri imageUri) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                context.getString(R.string.message_share));
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/*");

        return shareIntent;
    }

    private void saveToGallery() {
        // Without write permission the save is deferred: savePending is set and the permission is
        // requested through the fragment with request code 0.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            savePending = true;
            fragment.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    0);
            return;
        }

        // The image saved is the one on screen when the save starts or resumes.
        ImageInfo currentImage = imageList.get(currentImagePos);

        glide.load(currentImage.imagePath)
             .listener(new RequestListener<Drawable>() {
                 @Override
                 public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                             boolean isFirstResource) {
                     // A load failure posts a no-network toast on the handler's thread.
                     handler.post(() -> Toast.makeText(context,
                             R.string.message_no_network,
                             Toast.LENGTH_SHORT).show());
                     return false;
                 }

                 @Override
                 public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                DataSource dataSource, boolean isFirstResource) {
                     // Only bitmap results are saved; any other drawable ends without a toast.
                     if (resource instanceof BitmapDrawable) {
                         Bitmap bitmap = ((BitmapDrawable)resource).getBitmap();
                         // The gallery title is the lower-cased app name, an underscore, and a
                         // yyyyMMdd_HHmmss timestamp formatted in the US locale.
                         String prefix = context.getString(R.string.app_name).toLowerCase();
                         String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                         String path = null;
                         // Any exception from insertImage leaves path null, which leads to the
                         // failure toast.
                         try {
                             path = MediaStore.Images.Media.insertImage(
                                     context.getContentResolver(),
                                     bitmap,
                                     prefix + "_" + timestamp,
                                     null);
                         } catch (Exception e) {
                         }
                         // insertImage returns the new entry's URI string, or null when nothing
                         // was inserted.
                         if (path != null) {
                             handler.post(() -> Toast.makeText(context,
                                     R.string.image_message_downloaded_to_gallery,
                                     Toast.LENGTH_SHORT).show());
                         }
                         else {
                             handler.post(() -> Toast.makeText(context,
                                     R.string.image_message_failed_to_save,
                                     Toast.LENGTH_SHORT).show());
                         }
                     }
                     return false;
                 }
             })
             .submit();
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Acts only on a pending save with a non-empty result, and accepts any request code.
        if (!savePending || (grantResults.length == 0))
            return;

        // On a grant the save runs again and now passes the permission check; on a denial
        // savePending stays set.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveToGallery();
            savePending = false;
        }
    }

    /**
     * Handles MainActivity's sign-in result. On success it downloads the image on screen at that
     * moment, copies it to the work dir, and starts the tweet composer with the active session, a
     * file URI, the share text and the hashtag.
     */
    private final Callback<TwitterSession> twitterSessionCallback = new Callback<TwitterSession>() {
        @Override
        public void success(Result<TwitterSession> result) {
            // request session call was successful
            ImageInfo currentImage = imageList.get(currentImagePos);

            glide.download(currentImage.imagePath)
                    .listener(new RequestListener<File>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<File> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(File filePath, Object model,
                                                       Target<File> target, DataSource dataSource,
                                                       boolean isFirstResource) {
                            // The name comes from the URL's last segment, as in the other-app
                            // share path.
                            String imageName = Uri.parse((String) model).getLastPathSegment();
                            File out = imageRepository.saveImageToWorkDir(filePath, imageName);
                            // A null copy means the composer is never opened.
                            if (out != null) {
                                Uri uri = Uri.fromFile(out);
                                TwitterSession session = TwitterCore.getInstance().
                                        getSessionManager().getActiveSession();
                                Intent intent = new ComposerActivity.Builder(context)
                                        .session(session)
                                        .image(uri)
                                        .text(context.getString(R.string.message_share))
                                        .hashtags(context.getString(R.string.share_hashtag))
                                        .createIntent();
                                context.startActivity(intent);
                            }
                            return false;
                        }
                    })
                    .submit();
        }

        @Override
        public void failure(TwitterException e) {
        }
    };
}
