/*
 * Lists the images saved in the app's private "history" folder, newest first, and shows an
 * empty-state picture and text when there are none. getHistoryFromFiles builds the list and hands
 * it to the activity-scoped MyHistoryViewModel. That view model's LiveData feeds both the adapter
 * and, through its size mapping, showEmptyViews. The list is re-read on every onStart, after a
 * granted permission result, and when the image viewer asks for a refresh. Clicking an image opens
 * an ImageViewerHelper on the adapter's current list, and that helper is kept so permission
 * results can be passed on to it.
 */
package tech.melrolin.app.screen.history;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ViewCollections;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tech.melrolin.app.MainActivity;
import tech.melrolin.app.R;
import tech.melrolin.app.ReflectApp;
import tech.melrolin.app.data.ImageInfo;
import tech.melrolin.app.screen.ImageViewerHelper;
import tech.melrolin.app.screen.swap.SwapCandidateImageAdapter;
import tech.melrolin.app.util.GlideApp;
import tech.melrolin.app.util.ViewFunctions;

public class MyHistoryFragment extends Fragment implements SwapCandidateImageAdapter.Listener {
  @BindView(R.id.recyclerImages) RecyclerView recyclerImages;
  @BindView(R.id.imageEmpty) ImageView imageEmpty;
  @BindView(R.id.textEmpty) TextView textEmpty;
  /**
   * Holds the same two views as textEmpty and imageEmpty, so showEmptyViews can switch both with
   * one call.
   */
  @BindViews({ R.id.textEmpty, R.id.imageEmpty }) List<View> emptyViews;

  @BindString(R.string.history_empty) String emptyText;

  private MyHistoryViewModel viewModel;
  private SwapCandidateImageAdapter imageAdapter;
  /**
   * Null until the first image click; each click replaces it, so only the latest helper receives
   * forwarded permission results.
   */
  private ImageViewerHelper imageViewerHelper;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Scoped to the activity, so the list outlives the fragment's view and is the same instance
    // any other caller gets from this activity.
    viewModel = ViewModelProviders.of(requireActivity()).get(MyHistoryViewModel.class);
    imageAdapter = new SwapCandidateImageAdapter(GlideApp.with(this)).withListener(this);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_my_history, container, false);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    ((MainActivity) requireActivity()).getInsetsHelper().insetViewsTopPaddingWithStatusBarNow(recyclerImages);
    recyclerImages.setHasFixedSize(true);
    recyclerImages.setAdapter(imageAdapter);
    // Starts hidden; its visibility is decided once the count LiveData first emits.
    imageEmpty.setVisibility(View.GONE);
    textEmpty.setText(emptyText);
    // Observing with the view lifecycle owner removes these observers when the view is destroyed,
    // so a recreated view does not stack duplicate observers.
    viewModel.getImageData().observe(getViewLifecycleOwner(), imageAdapter::submitList);
    // A count of 0 shows the empty state; any other count shows the list.
    viewModel.getImageCount().observe(getViewLifecycleOwner(), (count) -> showEmptyViews(count == 0));
  }

  @Override
  public void onStart() {
    super.onStart();
    // Re-reading on each start picks up files that were added or removed while the fragment was
    // not visible.
    getHistoryFromFiles();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // The viewer's download waits for this result.
    if (imageViewerHelper != null) {
      imageViewerHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    // A cancelled request arrives with an empty array, so the list is reloaded only when the first
    // permission was granted.
    if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) return;
    getHistoryFromFiles();
  }

  @Override
  public void onImageClick(@NonNull final ImageInfo imageInfo) {
    // Passing getHistoryFromFiles lets the viewer ask for the list to be read from disk again.
    imageViewerHelper = new ImageViewerHelper();
    imageViewerHelper
        .showViewer(
            this,
            imageInfo,
            imageAdapter.getCurrentList(),
            this::getHistoryFromFiles);
  }

  /**
   * A missing folder or a failed listing leaves the empty list in place, so the view model still
   * receives a value and the empty state appears.
   */
  private void getHistoryFromFiles() {
    List<ImageInfo> imageList = Collections.emptyList();

    final File historyDir = new File(requireContext().getFilesDir(), "history");
    if (historyDir.exists() && historyDir.isDirectory()) {
      final File[] historyFiles = historyDir.listFiles();
      if (historyFiles != null) {
        // The arguments are swapped to sort newest first: a file modified at 2000 ms comes before
        // one modified at 1000 ms.
        Arrays.sort(historyFiles, (first, second) -> Long.compare(second.lastModified(), first.lastModified()));
        imageList = new ArrayList<>(historyFiles.length);

        for (final File historyFile : historyFiles) {
          final BitmapFactory.Options options = new BitmapFactory.Options();
          // Reads only the image header to fill outWidth and outHeight, without allocating pixels;
          // if a file cannot be decoded, BitmapFactory sets outWidth to -1.
          options.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(historyFile.getPath(), options);
          imageList.add(new ImageInfo(historyFile.getPath(), options.outWidth, options.outHeight));
        }
      }
    }

    viewModel.setImageList(imageList);
  }

  /**
   * Builds the list from MediaStore instead: images whose title starts with the lower-cased app
   * name, newest first, added after the first-start time kept in preferences.
   */
  private void getHistoryFromGallery() {
    // The stored time is in milliseconds while DATE_ADDED is in seconds, hence the conversion; a
    // missing key gives 0, which lets every match through.
    final long firstStartTimestampSec = TimeUnit.MILLISECONDS.toSeconds(PreferenceManager.getDefaultSharedPreferences(requireContext()).getLong(ReflectApp.KEY_FIRST_START_TIMESTAMP, 0));
    final String appName = getString(R.string.app_name).toLowerCase();
    final String selection = MediaStore.Images.Media.TITLE + " LIKE ?";
    // The trailing % makes LIKE match any title that begins with the app name.
    final String[] selectionArgs = new String[] { appName + "%" };
    final String sort = MediaStore.Images.Media.DATE_ADDED + " DESC";
    final String[] projection = new String[] {  MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATE_ADDED };
    List<ImageInfo> imageList = Collections.emptyList();
    // try-with-resources closes the cursor even if reading a row throws.
    try (final Cursor cursor = MediaStore.Images.Media.query(requireContext().getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sort)) {
      Log.i("ListingImages"," query count=" + cursor.getCount());
      if (cursor.moveToFirst()) {
        imageList = new ArrayList<>(cursor.getCount());
        final int columnIndexPath = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        final int columnIndexTitle = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
        final int columnIndexDateAdded = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
        do {
          final long dateAddedTimestampSec = cursor.getLong(columnIndexDateAdded);
          // The comparison is strictly greater, so an image added in the same second as the first
          // start is left out.
          if (dateAddedTimestampSec > firstStartTimestampSec) {
            final String path = cursor.getString(columnIndexPath);
            final String title = cursor.getString(columnIndexTitle);
            Log.i("ListingImages", " title=" + title);
            // These entries carry only the path, with no measured width or height.
            imageList.add(new ImageInfo(path));
          }
        } while (cursor.moveToNext());
      }
      viewModel.setImageList(imageList);
    }
  }

  private void showEmptyViews(boolean show) {
    // getView is non-null here because the only caller is the count observer, which runs only
    // while the view lifecycle is active; a resource id of 0 clears the background.
    getView().setBackgroundResource(show ? R.drawable.img_bg_empty_gallery : 0);
    // INVISIBLE rather than GONE keeps the list's layout space while the empty state shows.
    recyclerImages.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    ViewCollections.set(emptyViews, ViewFunctions.VISIBILITY_SETTER, show ? View.VISIBLE : View.INVISIBLE);
  }
}
