/*
 * Holds the state for a face-swap screen as LiveData: the search query and the candidate image
 * lists it selects, the faces found in the user's photo, cached faces from a DAO, recent and
 * picked gallery images, and the storage permission state. A mediator merges the faces of the
 * original photo with faces from each successful add-image response of a SwapFaceUseCase, hiding
 * the face set as the target. The query drives a switchMap that either reuses a celebrity list or
 * starts a search request. DAO writes run on one background thread that is shut down when the
 * model is cleared.
 */
package tech.melrolin.app.screen.faces;

import androidx.core.util.Supplier;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tech.melrolin.app.api.ApiData;
import tech.melrolin.app.api.ApiStatus;
import tech.melrolin.app.api.ReflectApi;
import tech.melrolin.app.data.BingImagesResponse;
import tech.melrolin.app.data.CelebrityImagesResponse;
import tech.melrolin.app.data.FaceDao;
import tech.melrolin.app.data.FaceDataContainer;
import tech.melrolin.app.data.FaceEntity;
import tech.melrolin.app.data.FaceRecognizedImageInfo;
import tech.melrolin.app.data.ImageFace;
import tech.melrolin.app.data.ImageInfo;
import tech.melrolin.app.data.ImageListContainer;
import tech.melrolin.app.screen.faceselection.SwapFaceUseCase;
import tech.melrolin.app.util.Event;

/**
 * Hosts face related data: the faces detected in the user's image, swap candidate images
 * and cached faces.
 */
public class FacesViewModel extends ViewModel {

    /**
     * Source of the cached-face list. Inserts and deletes go through ioThread so they never run on
     * the caller's thread.
     */
    private FaceDao faceDao;


    /**
     * Starts as the empty string, which selects the default celebrity candidates rather than a
     * search.
     */
    private MutableLiveData<String> imageSearchQuery = new MutableLiveData<>();
    private MutableLiveData<ApiData<ImageListContainer>> defaultCandidateData = new MutableLiveData<>();
    private MutableLiveData<ApiData<ImageListContainer>> bingSearchData = new MutableLiveData<>();
    private MutableLiveData<FaceRecognizedImageInfo> originalFaces = new MutableLiveData<>();
    /**
     * Recomputed by mergeFaceImages whenever originalFaces or the face data changes.
     */
    private MediatorLiveData<List<ImageInfo>> faceImages = new MediatorLiveData<>();

    private MutableLiveData<Event> showNoFacesSnackbar = new MutableLiveData<>();
    private final MutableLiveData<Integer> storagePermissionState = new MutableLiveData<>();
    private final MutableLiveData<List<ImageInfo>> recentImagesData = new MutableLiveData<>();
    private final MutableLiveData<ImageInfo> pickedImage = new MutableLiveData<>();
    /**
     * Reads pickedImage each time it is called, so callers always get the current pick, or null
     * before any.
     */
    public final Supplier<ImageInfo> pickedImageSupplier = pickedImage::getValue;

    /**
     * A single thread runs DAO writes one at a time in the order they were submitted.
     */
    private ExecutorService ioThread = Executors.newSingleThreadExecutor();

    private SwapFaceUseCase swapFaceUseCase;
    /**
     * Id of the face being replaced. It is left out of faceImages and of getCachedFaces() results.
     */
    private String targetFaceId;
    /**
     * Collects faces from successful add-image responses. In this class it is only appended to, so
     * faces from earlier images stay listed.
     */
    private List<ImageInfo> addedFaces = new ArrayList<>();


    public FacesViewModel(FaceDao faceDao) {
        this.faceDao = faceDao;
        imageSearchQuery.setValue("");
        swapFaceUseCase = new SwapFaceUseCase();

        // Builds the list as original faces first, then added faces, skipping the target id.
        // Example: with original faces A and B, target A, and a ready response holding C, the
        // result is [B, C].
        Observer<Object> mergeFaceImages = unused -> {
            List<ImageInfo> faces = new ArrayList<>();
            if (originalFaces.getValue() != null) {
                for (ImageFace ref : originalFaces.getValue().faces.values()) {
                    if (targetFaceId != null && targetFaceId.equals(ref.id)) {
                        continue;
                    }
                    faces.add(new ImageInfo(ref.id, ref.imagePath));
                }
            }
            // Faces are taken from the response only when the swap is ready and the response
            // succeeded with recognised-face info, so loading or error states add nothing.
            if (getSwapFaceState().getValue() == SwapFaceUseCase.State.READY_TO_SWAP &&
                    getFaceData().getValue() != null && getFaceData().getValue().getStatus() == ApiStatus.SUCCESS &&
                    getFaceData().getValue().getData() != null &&
                    getFaceData().getValue().getData().getFaceRecognizedImageInfo() != null) {
                for (ImageFace ref : getFaceData().getValue().getData().getFaceRecognizedImageInfo().faces.values()) {
                    if ((targetFaceId == null || !targetFaceId.equals(ref.id)) &&
                            !imageInfoListContainsId(addedFaces, ref.id)) {
                        addedFaces.add(new ImageInfo(ref.id, ref.imagePath));
                    }
                }
            }
            for (ImageInfo added : addedFaces) {
                if (targetFaceId == null || !targetFaceId.equals(added.id)) {
                    faces.add(added);
                }
            }
            faceImages.setValue(faces);
        };
        faceImages.addSource(originalFaces, mergeFaceImages);
        faceImages.addSource(getFaceData(), mergeFaceImages);
        // Observed forever because a ViewModel has no lifecycle owner. The observer is removed in
        // onCleared().
        swapFaceUseCase.getAddImageResponse().observeForever(faceDataObserver);
    }

    /**
     * Each call builds a new switchMap chain, and only this list variant starts network requests.
     */
    public LiveData<List<ImageInfo>> getSwapCandidateImageList() {
        return Transformations.map(getRelevantImageData(true), data -> data.getData() != null ?
                data.getData().getImages() : null);
    }

    public LiveData<ApiStatus> getImageListStatus() {
        // Passes false so that observing the status alone never starts another request.
        return Transformations.map(getRelevantImageData(false), ApiData::getStatus);
    }

    public LiveData<String> getImageSearchQuery() {
        return imageSearchQuery;
    }

    private LiveData<ApiData<ImageListContainer>> getRelevantImageData(boolean querySpecific) {
        return Transformations.switchMap(imageSearchQuery, query -> {
            if (query == null || query.isEmpty()) {
                // The celebrity list is fetched only while no successful result is held, so
                // returning to an empty query reuses it.
                if (querySpecific && (defaultCandidateData.getValue() == null ||
                        defaultCandidateData.getValue().getStatus() != ApiStatus.SUCCESS)) {
                    ApiData.startRequest(ReflectApi.getCelebrityFaces(), CelebrityImagesResponse.class,
                            defaultCandidateData);
                }
                return defaultCandidateData;
            }
            // Each non-empty query starts a new search whose result is written into the same
            // bingSearchData.
            if (querySpecific) {
                ApiData.startRequest(ReflectApi.getBingSearchResults(query), BingImagesResponse.class,
                        bingSearchData);
            }
            return bingSearchData;
        });
    }

    public void setImageSearchQuery(String query) {
        // Skips unchanged queries so the switchMap does not fire and request again. A null query
        // throws here.
        if (query.equals(imageSearchQuery.getValue())) return;
        imageSearchQuery.setValue(query);
    }

    /**
     * Returns a {@link LiveData <List<ImageInfo>>} containing the list of cached faces, excluding the current
     * replaced face.
     */
    public LiveData<List<ImageInfo>> getCachedFaces() {
        return Transformations.map(this.faceDao.getAllFaces(), faceEntities -> {
            List<ImageInfo> faceImages;
            if (faceEntities != null && !faceEntities.isEmpty()) {
                // reverse the order returned by the DAO
                faceImages = new LinkedList<>();
                for (FaceEntity entity : faceEntities) {
                    if (targetFaceId != null && targetFaceId.equals(entity.getId())) {
                        continue;
                    }
                    faceImages.add(0, new ImageInfo(entity.getId(), entity.getImageUrl()));
                }
            } else {
                // The empty result is immutable and shared.
                faceImages = Collections.emptyList();
            }
            return faceImages;
        });
    }

    public void removeCachedFace(String faceId) {
        // Returns at once. The deletion shows up later through the DAO's LiveData in
        // getCachedFaces().
        ioThread.execute(() -> {
            this.faceDao.deleteByFaceId(faceId);
        });

    }

    public void insertFaceToCache(String faceId, String imageURL) {
        ioThread.execute(() -> {
            this.faceDao.insert(new FaceEntity(faceId, imageURL));
        });
    }

    public LiveData<SwapFaceUseCase.State> getSwapFaceState() {
        return swapFaceUseCase.getState();
    }

    public LiveData<ApiData<FaceDataContainer>> getFaceData() {
        return swapFaceUseCase.getAddImageResponse();
    }

    public void setOriginalFaces(FaceRecognizedImageInfo originalFaces) {
        this.originalFaces.setValue(originalFaces);
    }

    public LiveData<List<ImageInfo>> getFaceImages() {
        return faceImages;
    }

    public void setImageFile(File file) {
        swapFaceUseCase.setImageFile(file);
    }

    public void resetSwap() {
        swapFaceUseCase.reset();
    }

    public void setTargetFaceId(String targetFaceId) {
        this.targetFaceId = targetFaceId;
        // Setting the same value again re-runs mergeFaceImages, so the list drops the new target
        // at once.
        originalFaces.setValue(originalFaces.getValue());
    }



    public LiveData<Event> getShowNoFacesSnackbar() {
        return showNoFacesSnackbar;
    }

    private final Observer<ApiData<FaceDataContainer>> faceDataObserver = data -> {
        // Raises a one-shot event only for a successful response that has no faces. Failures and
        // loading states are ignored.
        if (data.getStatus() == ApiStatus.SUCCESS && (data.getData() == null ||
                data.getData().getFaceRecognizedImageInfo() == null ||
                data.getData().getFaceRecognizedImageInfo().faces.isEmpty())) {
            showNoFacesSnackbar.setValue(new Event<>(new Object()));
        }
    };

    @Override
    protected void onCleared() {
        swapFaceUseCase.getAddImageResponse().removeObserver(faceDataObserver);
        // Shutdown lets already queued DAO writes finish but accepts no new ones.
        ioThread.shutdown();
    }

    private boolean imageInfoListContainsId(List<ImageInfo> haystack, String needle) {
        for (ImageInfo item : haystack) {
            if (item.id.equals(needle)) {
                return true;
            }
        }
        return false;
    }


    void onRecentImagesQueried(List<ImageInfo> images) {
        // postValue allows calls from a background thread. The first recent image becomes the
        // default pick only when nothing is picked yet and the list has items.
        if (pickedImage.getValue() == null && !images.isEmpty()) {
            pickedImage.postValue(images.get(0));
        }
        recentImagesData.postValue(images);
    }

    public LiveData<List<ImageInfo>> getRecentImagesData() {
        return recentImagesData;
    }

    void onImagePicked(ImageInfo imageInfo) {
        // setValue must be called on the main thread, unlike onRecentImagesQueried.
        pickedImage.setValue(imageInfo);
    }

    public LiveData<ImageInfo> getPickedImage() {
        return pickedImage;
    }

    public LiveData<ApiData<FaceDataContainer>> getAddImageResponse() {
        return swapFaceUseCase.getAddImageResponse();
    }

    public void onStoragePermissionStateUpdated(int permissionState) {
        storagePermissionState.setValue(permissionState);
    }

    public LiveData<Integer> getStoragePermissionState() {
        return storagePermissionState;
    }

    public SwapFaceUseCase getSwapFaceUseCase() {
        return swapFaceUseCase;
    }
}
