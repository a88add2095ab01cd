/*
 * Shows one image full screen in a dark-themed layout, with a toolbar for downloading, removing
 * and sharing it. The URI given to newInstance sets the mode: a file: URI counts as local and
 * offers Remove, while any other scheme offers Download. Download asks for storage write
 * permission if needed, then a background task loads the image at full size through Glide and
 * inserts it into MediaStore images. Remove deletes the matching MediaStore row after the user
 * confirms. Share sends the displayed bitmap as a PNG through a FileProvider, or the URI as text
 * when that fails. The status bar is transparent while the fragment is started and restored when
 * it stops.
 */
package tech.melrolin.app.screen.history;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindColor;
import butterknife.BindView;

import com.bumptech.glide.request.target.Target;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tech.melrolin.app.MainActivity;
import tech.melrolin.app.R;
import tech.melrolin.app.ReflectApp;
import tech.melrolin.app.util.GlideApp;

public class FullScreenViewFragment extends Fragment {

    private static final String KEY_IMAGE_URI = "FullScreenViewFragment.imageUri";

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.imageView)
    ImageView imageView;

    @BindColor(R.color.reflectRed)
    int colorRed;

    private MyHistoryViewModel myHistoryViewModel;

    private Uri imageUri;
    private boolean isLocalImage;

    /**
     * The URI goes into the arguments bundle so it survives fragment recreation; onCreate reads it
     * back.
     */
    public static FullScreenViewFragment newInstance(Uri imageUri) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_IMAGE_URI, imageUri);
        FullScreenViewFragment fragment = new FullScreenViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myHistoryViewModel = ViewModelProviders.of(requireActivity()).get(MyHistoryViewModel.class);

        if (getArguments() != null) {
            imageUri = getArguments().getParcelable(KEY_IMAGE_URI);
            // Only the "file" scheme counts as local. A content: or http(s) URI, or one with no
            // scheme, is treated as remote.
            isLocalImage = "file".equals(imageUri.getScheme());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Wrapping the inflater's context makes the inflated views use AppTheme_Dark whatever the
        // activity's theme is.
        inflater = inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(),
                R.style.AppTheme_Dark));
        return inflater.inflate(R.layout.fragment_full_screen, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity) requireActivity()).getInsetsHelper().insetViewsWithStatusBarNow(toolbar);

        toolbar.inflateMenu(R.menu.menu_image);
        // Must follow inflateMenu, because prepareMenu looks the items up in the inflated menu.
        prepareMenu(toolbar.getMenu());
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
        toolbar.setNavigationOnClickListener(v -> requireFragmentManager().popBackStack());

        // Glide ties the load to this fragment's lifecycle and scales the image to fit inside the
        // view.
        GlideApp.with(this)
                .load(imageUri)
                .fitCenter()
                .into(imageView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // setStatusBarColor only exists from API 21, so older devices keep their status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            requireActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT >= 21) {
            requireActivity().getWindow().setStatusBarColor(
                    ContextCompat.getColor(requireContext(), R.color.colorPrimaryDark));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Request code 0 is the only one this fragment uses, so a grant restarts the download. A
        // denial or a cancelled request with empty results does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new SaveToGalleryTask(requireContext())
                    .execute(imageUri.toString());
        }
    }

    private boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionDownload:
                if (ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    new SaveToGalleryTask(requireContext())
                            .execute(imageUri.toString());
                } else {
                    // The answer arrives in onRequestPermissionsResult, which starts the same
                    // task.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0);
                }
                return true;
            case R.id.actionRemove:
                AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext())
                        .setMessage(R.string.image_message_sure_to_remove)
                        .setNegativeButton(R.string.text_cancel, null)
                        .setPositiveButton(R.string.image_menu_remove,
                                (dialog1, which) -> {
                                    // The image was deleted, so the screen showing it is closed.
                                    removeImageByUri(imageUri);
                                    requireFragmentManager().popBackStack();
                                })
                        .create();
                // The dialog's buttons only exist once it is shown, so the red text and ripple are
                // applied in the show listener.
                dialog.setOnShowListener(dialogInterface -> {
                    AlertDialog d = (AlertDialog) dialogInterface;
                    MaterialButton btnRemove = (MaterialButton) d.getButton(AlertDialog.BUTTON_POSITIVE);
                    btnRemove.setTextColor(colorRed);
                    btnRemove.setRippleColor(ColorStateList.valueOf(colorRed));
                });
                dialog.show();
                return true;
            case R.id.actionShare:
                startActivity(Intent.createChooser(createShareIntent(),
                        getString(R.string.image_menu_share)));
                return true;
        }
        // Unknown items are also reported as handled.
        return true;
    }

    private void prepareMenu(Menu menu) {
        MenuItem actionDownload = menu.findItem(R.id.actionDownload);
        MenuItem actionRemove = menu.findItem(R.id.actionRemove);
        // A local image can only be removed, and a remote one can only be downloaded.
        actionDownload.setVisible(!isLocalImage);
        actionRemove.setVisible(isLocalImage);
    }

    /**
     * Writes the bitmap as a PNG with a timestamped name in the app's files directory and returns
     * a FileProvider content URI for it. PNG is lossless, so the quality value 0 has no effect. A
     * non-bitmap drawable or any write error gives null, and each share writes a new file.
     */
    private Uri getPhotoShareUri(Drawable drawable) {
        Uri bmpUri = null;
        if (drawable instanceof BitmapDrawable){
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            try
            {
                File file =  new File(requireContext().getFilesDir(), "share_image_" +
                        System.currentTimeMillis() + ".png");
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
                out.close();
                bmpUri = FileProvider.getUriForFile(requireContext(),
                        ReflectApp.AUTHORITY_FILE_PROVIDER, file);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bmpUri;
    }

    private Intent createShareIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.message_share));

        Uri photoShareUri = null;
        // imageView is null once the views are unbound, and the drawable is null until Glide has
        // loaded.
        if (imageView != null && imageView.getDrawable() != null) {
            photoShareUri = getPhotoShareUri(imageView.getDrawable());
        }

        // With no shareable bitmap, the image address is shared as plain text instead.
        if (photoShareUri == null) {
            intent.putExtra(Intent.EXTRA_TEXT, imageUri.toString());
            intent.setType("text/plain");
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, photoShareUri);
            // The grant lets the receiving app read the FileProvider URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/*");
        }

        return intent;
    }

    private void removeImageByUri(Uri uri) {
        String[] projection = {MediaStore.Images.ImageColumns._ID};
        String selection = MediaStore.Images.ImageColumns.DATA + " = ?";
        String[] selectionArgs = new String[]{ uri.getPath() };
        ContentResolver contentResolver = requireContext().getContentResolver();
        try (Cursor cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                Uri uriToDelete = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                contentResolver.delete(uriToDelete, null, null);
            }
        }
    }

    /**
     * Holds the context weakly so a finished screen's context can be collected; both steps stop
     * once it is gone.
     */
    static class SaveToGalleryTask extends AsyncTask<String, Void, Drawable> {

        private final WeakReference<Context> contextRef;

        public SaveToGalleryTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected Drawable doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            String imageUrl = urls[0];
            try {
                // SIZE_ORIGINAL asks for the full-resolution image, and get() blocks this
                // background thread until the load finishes or fails.
                return contextRef.get() == null
                        ? null
                        : GlideApp.with(contextRef.get())
                                .load(imageUrl)
                                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            if (contextRef.get() == null) {
                return;
            }

            if (drawable == null) {
                Toast.makeText(contextRef.get(), R.string.image_message_failed_to_download,
                        Toast.LENGTH_LONG).show();
                return;
            }

            try {
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    // The gallery title is the lowercased app name, an underscore, and a
                    // yyyyMMdd_HHmmss timestamp.
                    String appName = contextRef.get().getString(R.string.app_name).toLowerCase();
                    String datePrefix = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                            .format(new Date());
                    String resultUrl = MediaStore.Images.Media.insertImage(
                            contextRef.get().getContentResolver(),
                            bitmap, appName + "_" + datePrefix, null);
                    // A null result means the insert failed, and in that case no message is shown.
                    if (resultUrl != null) {
                        Toast.makeText(contextRef.get(), R.string.image_message_downloaded_to_gallery,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Routes a non-bitmap drawable into the catch below, where it is reported as a
                    // failed download.
                    throw new RuntimeException("Drawable is not BitmapDrawable");
                }
            } catch (Exception e) {
                Toast.makeText(contextRef.get(), R.string.image_message_failed_to_download,
                        Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }
}
