/*
 * Holds the best-swaps request result in one LiveData and exposes two derived views of it, the
 * request status and the image list. Asking for the list starts a request unless the stored result
 * already succeeded, so a missing or failed load is retried when a screen asks again.
 */
package tech.melrolin.app.screen.bestswaps;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import java.util.List;

import tech.melrolin.app.api.ApiData;
import tech.melrolin.app.api.ApiStatus;
import tech.melrolin.app.api.ReflectApi;
import tech.melrolin.app.data.ImageInfo;
import tech.melrolin.app.data.PagedImagesResponse;

public class BestSwapsViewModel extends ViewModel
{
    private MutableLiveData<ApiData<PagedImagesResponse>> bestSwapsImageList = new MutableLiveData<>();

    public BestSwapsViewModel()
    {
    }

    public LiveData<List<ImageInfo>> getBestSwapsImageList()
    {
        // Fetches when nothing has been stored yet or when the last stored status is anything but
        // SUCCESS, for example FAILED.
        if (bestSwapsImageList.getValue() == null || bestSwapsImageList.getValue().getStatus() != ApiStatus.SUCCESS) {
            fetchBestSwapsImages();
        }

        // Each call returns a new mapped LiveData over the same source, and a result without data
        // maps to a null list.
        return Transformations.map(bestSwapsImageList,
                data -> data.getData() != null ? data.getData().getImages() : null);
    }

    public LiveData<ApiStatus> getImageListStatus()
    {
        return Transformations.map(bestSwapsImageList, ApiData::getStatus);
    }

    private void fetchBestSwapsImages()
    {
        // Passes the API call, the expected response type and the LiveData that receives the
        // result.
        ApiData.startRequest(ReflectApi.getBestSwaps(), PagedImagesResponse.class, bestSwapsImageList);
    }
}
