/*
 * Supplies the swap screen with a list of candidate images and the status of loading it, chosen by
 * the current search query. Both public getters build on getRelevantImageData, which switches on
 * imageSearchQuery. An empty or null query reads defaultCandidateData, and any other query reads
 * bingSearchData. ApiData requests fill those two holders.
 */
package tech.melrolin.app.screen.swap;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import java.util.Collections;
import java.util.List;

import tech.melrolin.app.api.ApiData;
import tech.melrolin.app.api.ApiStatus;
import tech.melrolin.app.api.ReflectApi;
import tech.melrolin.app.data.BingImagesResponse;
import tech.melrolin.app.data.ImageInfo;
import tech.melrolin.app.data.ImageListContainer;
import tech.melrolin.app.data.PagedImagesResponse;

public class SwapViewModel extends ViewModel {

	private MutableLiveData<List<ImageInfo>> defaultCandidateImageList = new MutableLiveData<>();
	private MutableLiveData<List<ImageInfo>> bingSearchImageList = new MutableLiveData<>();
	private MutableLiveData<String> imageSearchQuery = new MutableLiveData<>();

	// Used solely as data sources for transformations
	private MutableLiveData<ApiData<ImageListContainer>> defaultCandidateData = new MutableLiveData<>();
	private MutableLiveData<ApiData<ImageListContainer>> bingSearchData = new MutableLiveData<>();

	public SwapViewModel() {
		// Transformations.switchMap only runs once its source has a value, so this initial empty
		// query is what makes the default candidates appear before any search.
		imageSearchQuery.setValue("");
	}

	public LiveData<List<ImageInfo>> getSwapCandidateImageList() {
		// Only this getter passes loadData as true, so observing the list is what starts network
		// requests. A result without data maps to a null list.
		return Transformations.map(getRelevantImageData(true), data -> data.getData() != null ? data.getData().getImages() : null);
	}

	public LiveData<ApiStatus> getImageListStatus() {
		// Passing false means observing the status alone never starts a request. It still follows
		// the same query switch as the list.
		return Transformations.map(getRelevantImageData(false), ApiData::getStatus);
	}

	public LiveData<String> getImageSearchQuery() {
		return imageSearchQuery;
	}

	private LiveData<ApiData<ImageListContainer>> getRelevantImageData(boolean loadData) {
		return Transformations.switchMap(getImageSearchQuery(), query -> {
			if (query == null || query.isEmpty()) {
				// The default list is requested only when nothing is stored yet or the last result
				// was not SUCCESS, so a successful list is reused. The postprocessing step
				// shuffles the returned images in place.
				if (loadData && (defaultCandidateData.getValue() == null || defaultCandidateData.getValue().getStatus() != ApiStatus.SUCCESS)) {
					ApiData.startRequestWithPostprocessing(ReflectApi.getSwapCandidateImages(),
							PagedImagesResponse.class, defaultCandidateData, swapCandidateImages ->
									Collections.shuffle(swapCandidateImages.getImages()));
				}
				return defaultCandidateData;
			} else {
				// Unlike the default path, every distinct non-empty query starts a new search
				// request into the shared bingSearchData.
				if (loadData) {
					ApiData.startRequest(ReflectApi.getBingSearchResults(query),
							BingImagesResponse.class, bingSearchData);
				}
				return bingSearchData;
			}
		});
	}

	public void setImageSearchQuery(String query) {
		// The query must be non-null, since equals is called on it. Repeating the current query is
		// ignored, so the switchMap does not rerun and no duplicate request starts.
		if (query.equals(imageSearchQuery.getValue())) {
			return;
		}
		imageSearchQuery.setValue(query);
	}

	// Rounds the list size down to the nearest multiple of 3
	private List<ImageInfo> makeListSizeFactorOf3(List<ImageInfo> images) {
		return images.subList(0, images.size() - images.size() % 3);
	}
}
