/*
 * Keeps the current search query and the search result LiveData for the face search screen. It
 * turns each new query into one of three outcomes: an empty success, a network request, or a
 * blocked error.
 */
package tech.melrolin.app.screen.facesearch;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import tech.melrolin.app.CommonStateViewModel;
import tech.melrolin.app.api.ApiData;
import tech.melrolin.app.api.ReflectApi;
import tech.melrolin.app.data.BingImagesResponse;
import tech.melrolin.app.data.ImageListContainer;

public class FaceSearchViewModel extends ViewModel {

    private CommonStateViewModel commonStateViewModel;
    private final MutableLiveData<ApiData<ImageListContainer>> bingSearchData = new MutableLiveData<>();
    private String imageSearchQuery;

    public FaceSearchViewModel(CommonStateViewModel commonStateViewModel) {
        this.commonStateViewModel = commonStateViewModel;
    }

    public String getImageSearchQuery() {
        return imageSearchQuery;
    }

    /**
     * The argument must be non-null because equals is called on it. The first call with "" still
     * goes through, because the stored field starts as null.
     */
    public void setImageSearchQuery(String imageSearchQuery) {
        if (imageSearchQuery.equals(this.imageSearchQuery)) {
            return;
        }
        this.imageSearchQuery = imageSearchQuery;
        if (imageSearchQuery.isEmpty()) {
            // An empty query gives success with null data, which the fragment shows as an empty
            // list with the start-typing hint.
            bingSearchData.setValue(ApiData.success(null));
        } else if (!commonStateViewModel.isTextBlacklisted(imageSearchQuery)) {
            // Starts the request, which writes its progress and result into bingSearchData.
            ApiData.startRequest(ReflectApi.getBingSearchResults(imageSearchQuery), BingImagesResponse.class, bingSearchData);
        } else {
            // 451: unavailable for legal reasons
            bingSearchData.setValue(ApiData.error(451, null));
        }
    }

    public LiveData<ApiData<ImageListContainer>> getBingSearchData() {
        return bingSearchData;
    }
}
