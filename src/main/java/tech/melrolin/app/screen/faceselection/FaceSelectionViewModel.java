/*
 * Holds face-selection screen state and exposes SwapFaceUseCase's LiveData to the screen. The
 * constructor permanently observes the use case's add-image response, which triggers a face
 * tooltip or a no-faces snackbar. It also observes the swap response, which records the latest
 * result path and counts swaps for the ad and rating events. onCleared removes both observers.
 * faceData emits faceList only once layoutReady is true, and setters re-push layoutReady's value
 * to make it emit again. faceMapping collects the replacement image chosen for each face and is
 * passed whole to the use case's swap.
 */
package tech.melrolin.app.screen.faceselection;

import android.net.Uri;
import android.util.Pair;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import tech.melrolin.app.api.ApiData;
import tech.melrolin.app.api.ApiStatus;
import tech.melrolin.app.data.FaceDataContainer;
import tech.melrolin.app.data.FaceInfo;
import tech.melrolin.app.data.FaceRecognizedImageInfo;
import tech.melrolin.app.data.SwapResponse;
import tech.melrolin.app.util.Event;
import tech.melrolin.app.util.SingleLiveEvent;

public class FaceSelectionViewModel extends ViewModel {
    /**
     * Fed only from layoutReady, so it emits solely from the mediator source below or from
     * setLayoutReady(false).
     */
    private MediatorLiveData<List<FaceInfo>> faceData = new MediatorLiveData<>();
    private MutableLiveData<Boolean> layoutReady = new MutableLiveData<>();
    private MutableLiveData<Event> showFaceTooltip = new MutableLiveData<>();
    private MutableLiveData<Event> imageSwapped = new MutableLiveData<>();
    private MutableLiveData<Event> showNoFacesSnackbar = new MutableLiveData<>();

    private List<FaceInfo> faceList;
    private boolean firstSelection = true;
    // faceId -> (imagePath, sourceUri)
    private Map<String, Pair<String, Uri>> faceMapping = new HashMap<>();

    private MutableLiveData<Boolean> memeCreatedState = new MutableLiveData<>();
    private SwapFaceUseCase swapFaceUseCase;
    private SingleLiveEvent<Void> showAdEvent = new SingleLiveEvent<>();
    private SingleLiveEvent<Void> showRateEvent = new SingleLiveEvent<>();

    private SingleLiveEvent<Void> alertNoInternetEvent = new SingleLiveEvent<>();

    /**
     * Successful swaps counted in cycles of ten; the counter is reset at 10.
     */
    private int swapCount;

    private String latestImagePath;

    public FaceSelectionViewModel() {
        swapFaceUseCase = new SwapFaceUseCase();

        // ready is null until the first setLayoutReady call, so faceList is withheld until the
        // layout reports ready.
        faceData.addSource(layoutReady, ready -> {
            if (ready != null && ready && faceList != null) {
                faceData.setValue(faceList);
            }
        });

        // observeForever is used because a ViewModel has no lifecycle owner, so onCleared must
        // remove these. The observer fields are already set here, since field initialisers run
        // before the constructor body.
        swapFaceUseCase.getAddImageResponse().observeForever(faceDataObserver);
        swapFaceUseCase.getSwapResponseAsLiveData().observeForever(swapResponseObserver);
    }

    /**
     * A success with data that has at least one face shows the tooltip. A success with no data, no
     * recognized info or an empty face map shows the snackbar, and any other status is ignored.
     */
    private final Observer<ApiData<FaceDataContainer>> faceDataObserver = response -> {
        if (response.getStatus() == ApiStatus.SUCCESS) {
            if (response.getData() != null &&
                    response.getData().getFaceRecognizedImageInfo() != null &&
                    !response.getData().getFaceRecognizedImageInfo().faces.isEmpty()) {
                showFaceTooltip();
            } else {
                showNoFacesSnackbar();
            }
        }
    };

    private final Observer<ApiData<SwapResponse>> swapResponseObserver = response -> {
        if (response.getStatus() == ApiStatus.SUCCESS) {
            if (response.getData() != null) {
                latestImagePath = response.getData().getImagePath();
            }

            // Counted on every success, even without data. The ad fires at counts 5, 15, 25 and so
            // on, and the rating dialog at 10, 20 and so on, because of the reset.
            swapCount++;
            // Show ad on 5th swap
            if (swapCount == 5) {
                showAdEvent.call();
            }

            // Show rating dialog on 10th swap
            if (swapCount == 10) {
                showRateEvent.call();
                swapCount = 0;
            }
        }
    };

    /**
     * Detection is needed until a face list has been stored; setFaceList(null) makes it needed
     * again.
     */
    public boolean shouldDetectFaces() {
        return faceList == null;
    }

    /**
     * Re-setting layoutReady's current value runs the mediator source, which emits the new list
     * only if the layout is already ready.
     */
    public void setFaceList(List<FaceInfo> faceList) {
        this.faceList = faceList;
        // Explicitly trigger emission
        layoutReady.setValue(layoutReady.getValue());
    }

    public boolean isFirstSelection() {
        return firstSelection;
    }

    public void setFirstSelection(boolean firstSelection) {
        this.firstSelection = firstSelection;
    }

    /**
     * Passing false clears faceData before layoutReady changes, so observers drop stale faces.
     * Passing true leads the mediator to emit the stored faceList.
     */
    public void setLayoutReady(boolean value) {
        // clear value
        if (!value) faceData.setValue(null);

        layoutReady.setValue(value);
    }

    public void showFaceTooltip() {
        // A fresh Event each call, so repeated requests are separate values.
        showFaceTooltip.setValue(new Event<>(new Object()));
    }

    public void showNoFacesSnackbar() {
        showNoFacesSnackbar.setValue(new Event<>(new Object()));
    }

    public void fireImageSwappedEvent() {
        imageSwapped.setValue(new Event<>(new Object()));
    }

    public void prepareForNextSwap() {
        swapFaceUseCase.swapped();
    }

    /**
     * With a null faceId and no add-image response yet, the mapping is left unchanged but the
     * emission below still happens.
     */
    public void setFaceImage(String faceId, String imagePath, Uri sourceUri) {
        if (faceId != null) {
            faceMapping.put(faceId, new Pair<>(imagePath, sourceUri));
        }
        // faceId is null, so put the image on all faces
        else if (getAddImageResponse().getValue() != null &&
                getAddImageResponse().getValue().getData() != null &&
                getAddImageResponse().getValue().getData().getFaceRecognizedImageInfo() != null) {
            for (String fId : getAddImageResponse().getValue().getData().getFaceRecognizedImageInfo().faces.keySet()) {
                faceMapping.put(fId, new Pair<>(imagePath, sourceUri));
            }
        }
        // Explicitly trigger emission
        layoutReady.setValue(layoutReady.getValue());
    }

    /**
     * Returns null for a face with no chosen image.
     */
    public Pair<String, Uri> getFaceSwapImage(String faceId) {
        return faceMapping.get(faceId);
    }

    /**
     * Entries whose Uri is null don't count, and an empty map counts as empty. For example,
     * {a:(path, uri), b:(path, null)} is not empty, and the count below returns 1.
     */
    public boolean isFaceMappingEmpty() {
        for (Pair<String, Uri> faceImage : faceMapping.values()) {
            if (faceImage.second != null) {
                return false;
            }
        }
        return true;
    }

    public int getFaceMappingValidEntriesCount() {
        int count = 0;
        for (Pair<String, Uri> faceImage : faceMapping.values()) {
            if (faceImage.second != null) {
                count++;
            }
        }
        return count;
    }

    public LiveData<List<FaceInfo>> getFaceData() {
        return faceData;
    }

    public LiveData<Event> getShowFaceTooltip() {
        return showFaceTooltip;
    }

    public LiveData<SwapFaceUseCase.State> getSwapFaceState() {
        return swapFaceUseCase.getState();
    }

    public void setImageFile(File imageFile) {
        swapFaceUseCase.setImageFile(imageFile);
    }

    public void setImageId(String imageId) {
        swapFaceUseCase.setImageId(imageId);
    }

    public LiveData<FaceRecognizedImageInfo> getFaceRecognizedImageInfo() {
        return swapFaceUseCase.getFaceRecognizedImageInfo();
    }

    public LiveData<Boolean> getLayoutReady() {
        return layoutReady;
    }

    public void swap(String faceId, String imagePath) {
        swap(faceId, imagePath, false);
    }

    /**
     * Passes the live faceMapping, not a copy, together with the face and image chosen for this
     * swap.
     */
    public void swap(String faceId, String imagePath, boolean isAll) {
        swapFaceUseCase.swap(faceMapping, faceId, imagePath, isAll);
    }

    @Nullable
    public SwapResponse getSwapResponse() {
        return swapFaceUseCase.getSwapResponse();
    }

    public LiveData<ApiData<SwapResponse>> getSwapResponseAsLiveData() {
        return swapFaceUseCase.getSwapResponseAsLiveData();
    }

    public LiveData<Event> getImageSwapped() {
        return imageSwapped;
    }

    public LiveData<Event> getShowNoFacesSnackbar() {
        return showNoFacesSnackbar;
    }

    public LiveData<ApiData<FaceDataContainer>> getAddImageResponse() {
        return swapFaceUseCase.getAddImageResponse();
    }

    public Request setImagePublicFlag(boolean value) {
        return swapFaceUseCase.setImagePublicFlag(value);
    }

    public LiveData<Boolean> getResultPrivateFlagState() {
        return swapFaceUseCase.getResultPrivateFlagState();
    }

    public LiveData<Boolean> getMemeCreatedState() {
        return memeCreatedState;
    }

    public void setMemeCreatedState(Boolean state) {
        memeCreatedState.setValue(state);
    }

    /**
     * Each call to showAdEvent in the swap observer emits through this LiveData; the rate event
     * works the same way.
     */
    public LiveData<Void> getShowAdEvent() {
        return showAdEvent;
    }

    public LiveData<Void> getShowRateEvent() {
        return showRateEvent;
    }

    public String getLatestImagePath() {
        return latestImagePath;
    }

    public LiveData<Void> getAlertNoInternetEvent() {
        return alertNoInternetEvent;
    }

    /**
     * Callers report a lost connection here; this class does not check the network itself.
     */
    public void alertNoInternet() {
        alertNoInternetEvent.call();
    }

    public LiveData<Void> getAlertPublicFlagUpdateFailed() {
        return swapFaceUseCase.getAlertPublicFlagUpdateFailed();
    }

    @Override
    protected void onCleared() {
        // Removes the same observer instances that the constructor registered.
        swapFaceUseCase.getAddImageResponse().removeObserver(faceDataObserver);
        swapFaceUseCase.getSwapResponseAsLiveData().removeObserver(swapResponseObserver);
    }

    public SwapFaceUseCase getSwapFaceUseCase() {
        return swapFaceUseCase;
    }
}
