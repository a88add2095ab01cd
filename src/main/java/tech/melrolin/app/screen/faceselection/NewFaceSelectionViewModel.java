/*
 * Keeps the recent images and the picked image for the new-face screen in LiveData, so both
 * survive view and configuration changes. The query result comes in from a worker thread and is
 * posted, while picks come from the main thread and are set directly. The first image becomes the
 * pick only if nothing is picked yet, and the supplier lets the adapter read the current pick
 * without observing.
 */
package tech.melrolin.app.screen.faceselection;

import androidx.core.util.Supplier;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import tech.melrolin.app.data.ImageInfo;

public class NewFaceSelectionViewModel extends ViewModel {
    private final MutableLiveData<List<ImageInfo>> recentImagesData = new MutableLiveData<>();
    private final MutableLiveData<ImageInfo> pickedImage = new MutableLiveData<>();
    /**
     * Reads the current value on each call, so the adapter always sees the latest delivered pick,
     * or null before any.
     */
    public final Supplier<ImageInfo> pickedImageSupplier = pickedImage::getValue;

    void onRecentImagesQueried(List<ImageInfo> images) {
        // getValue only shows values already delivered, so a pick still waiting in a post counts
        // as none; with images newest first, the newest photo becomes the default pick.
        if (pickedImage.getValue() == null && !images.isEmpty()) {
            pickedImage.postValue(images.get(0));
        }
        // Posted after the default pick, so observers on the main thread get the pick first and
        // then the list.
        recentImagesData.postValue(images);
    }

    public LiveData<List<ImageInfo>> getRecentImagesData() {
        return recentImagesData;
    }

    void onImagePicked(ImageInfo image) {
        // setValue works only on the main thread, so callers must be there, as the fragment's
        // click and result handlers are.
        pickedImage.setValue(image);
    }

    public LiveData<ImageInfo> getPickedImage() {
        return pickedImage;
    }
}
