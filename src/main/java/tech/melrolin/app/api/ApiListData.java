/*
 * Same request-state wrapper as ApiData, but for responses parsed into a List of objects.
 * startListRequest starts the request with a callback that publishes loading, then success, error
 * or failed into the given MutableLiveData through setValue. Unlike ApiData, loading carries no
 * data, so observers lose the previous list while a request runs.
 */
package tech.melrolin.app.api;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import pro.oncreate.easynet.Request;
import pro.oncreate.easynet.data.NError;
import pro.oncreate.easynet.models.NRequestModel;
import pro.oncreate.easynet.models.NResponseModel;
import pro.oncreate.easynet.processing.NCallbackGson;

public class ApiListData<T> implements ApiStatusOwner {

    /**
     * Loading holds no list, so an observer reading getData during a reload gets null.
     */
    public static <T> ApiListData<T> loading() {
        return new ApiListData<>(ApiStatus.LOADING, null, null);
    }

    public static <T> ApiListData<T> success(List<T> data) {
        return new ApiListData<>(ApiStatus.SUCCESS, data, null);
    }

    public static <T> ApiListData<T> error(String message) {
        return new ApiListData<>(ApiStatus.ERROR, null, message);
    }

    public static <T> ApiListData<T> error(int statusCode, String message) {
        ApiListData<T> error = new ApiListData<>(ApiStatus.ERROR, null, message);
        error.statusCode = statusCode;
        return error;
    }

    public static <T> ApiListData<T> failed() {
        return new ApiListData<>(ApiStatus.FAILED, null, null);
    }

    public static <T> void startListRequest(Request request, Class<T> dtoClass, MutableLiveData<ApiListData<T>> receiverLiveData) {
        request.start(new ApiListRequestCallback(dtoClass, receiverLiveData));
    }

    private final ApiStatus status;
    private final List<T> data;
    private final String message;
    private int responseTime;
    /**
     * The HTTP code of an error answer, kept here and not on the shared status constant.
     */
    private int statusCode;

    protected ApiListData(ApiStatus state, List<T> data, String message) {
        this.status = state;
        this.data = data;
        this.message = message;
        // The code starts as the constant's code (200, 400, 0 or -1). error(int, String) then
        // overwrites it with the real one.
        this.statusCode = state.getStatusCode();
    }

    @Override
    public ApiStatus getStatus() {
        return status;
    }

    public List<T> getData() {
        return data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Private chaining setter used only by the callback. Loading and failed states keep 0.
     */
    private ApiListData<T> withResponseTime(int responseTime) {
        this.responseTime = responseTime;
        return this;
    }

    @Override
    public int getResponseTime() {
        return responseTime;
    }

    private static class ApiListRequestCallback<T> extends NCallbackGson<T> {
        private MutableLiveData<ApiListData<T>> receiverLiveData;

        ApiListRequestCallback(Class<T> dtoClass, MutableLiveData<ApiListData<T>> receiverLiveData) {
            super(dtoClass);
            this.receiverLiveData = receiverLiveData;
        }

        @Override
        public void onStart(NRequestModel request) {
            // Earlier list data is not carried over, unlike ApiData.onStart.
            receiverLiveData.setValue(ApiListData.loading());
        }

        @Override
        public void onSuccess(List<T> dto, NResponseModel response) {
            // The parsed list becomes the success data, stamped with the measured response time.
            receiverLiveData.setValue(ApiListData.success(dto).withResponseTime(response.getResponseTime()));
        }

        @Override
        public void onError(NResponseModel response) {
            // The body text and HTTP code of the error answer are stored, with the response time.
            receiverLiveData.setValue(ApiListData.<T>error(response.getStatusCode(), response.getBody()).withResponseTime(response.getResponseTime()));
        }

        @Override
        public void onFailed(NRequestModel request, NError error) {
            receiverLiveData.setValue(ApiListData.<T>failed());
        }
    }
}
