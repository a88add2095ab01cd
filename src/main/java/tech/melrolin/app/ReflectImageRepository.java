/*
 * Copies image files into app-private history and work folders, deletes them by path, and saves
 * bitmaps or image files to the device gallery. A gallery save first checks the storage-write
 * permission, then sets permitToStoreImage. An observer registered forever in the constructor
 * receives that value, inserts the image into MediaStore and posts the resulting URL, or null on
 * failure, through the single-fire storeImageEvent. saveImageToGallery calls LiveData.setValue, so
 * it must run on the main thread.
 */
package tech.melrolin.app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tech.melrolin.app.util.FileUtils;
import tech.melrolin.app.util.SingleLiveEvent;

public class ReflectImageRepository {

    /**
     * workDir is the root of the app's internal files folder, and historyDir is its "history"
     * subfolder.
     */
    private final File workDir;
    private final File historyDir;
    private MutableLiveData<Pair<Bitmap, String>> permitToStoreImage = new MutableLiveData<>();
    private SingleLiveEvent<String> storeImageEvent = new SingleLiveEvent<>();
    private final String appName;
    /**
     * Gallery titles become the lowercased app name, an underscore, then this timestamp pattern;
     * Locale.ROOT keeps the digits the same on every device locale.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss",
            Locale.ROOT);

    /**
     * Used for permission checks and the content resolver; ReflectApp passes the Application
     * itself.
     */
    private Context context;

    public ReflectImageRepository(Context context) {
        this.context = context;
        workDir = context.getFilesDir();
        historyDir = new File(context.getFilesDir(), "history");
        appName = context.getString(R.string.app_name).toLowerCase();

        // observeForever has no lifecycle owner, so the observer stays active for as long as the
        // repository exists.
        permitToStoreImage.observeForever(permitToStoreImageObserver);
    }

    /**
     * A copy error is printed and swallowed, so callers cannot tell whether the copy succeeded.
     */
    public void saveImageToHistory(File image, String fileName) {
        try {
            FileUtils.copyFile(image, new File(historyDir, fileName), false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the copied file inside workDir, or null if the copy throws.
     */
    public File saveImageToWorkDir(File image, String fileName) {
        try {
            File workDirFile = new File(workDir, fileName);
            FileUtils.copyFile(image, workDirFile, false);
            return workDirFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The argument is treated as a file path, and the result of delete is ignored.
     */
    public void removeImageFromHistory(String imageUrl) {
        try {
            new File(imageUrl).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean saveImageToGallery(Bitmap image) {
        return saveImageToGallery(image, null);
    }

    public boolean saveImageToGallery(String imagePath) {
        return saveImageToGallery(null, imagePath);
    }

    /**
     * Exactly one of image or imagePath is non-null. Without permission nothing is stored and
     * false is returned; true means only that the save was queued.
     */
    private boolean saveImageToGallery(Bitmap image, String imagePath) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            permitToStoreImage.setValue(Pair.create(image, imagePath));
            return true;
        } else {
            return false;
        }
    }

    public LiveData<String> getStoreImageEvent() {
        return storeImageEvent;
    }

    private final Observer<Pair<Bitmap, String>> permitToStoreImageObserver = new Observer<Pair<Bitmap, String>>() {
        @Override
        public void onChanged(Pair<Bitmap, String> imageData) {
            Bitmap bitmap = imageData.first;
            String imagePath = imageData.second;
            String imageName = dateFormat.format(new Date());
            String storedImageUrl = null;
            // A null path selects the bitmap overload; otherwise MediaStore reads the file, and a
            // missing file leaves storedImageUrl null.
            if (imagePath == null) {
                storedImageUrl = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        bitmap, appName + "_" + imageName, null);
            } else {
                try {
                    storedImageUrl = MediaStore.Images.Media.insertImage(context.getContentResolver(),
                            imagePath, appName + "_" + imageName, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // The URL is posted even when null, so observers learn about failures as well as
            // successes.
            storeImageEvent.postValue(storedImageUrl);
        }
    };
}
