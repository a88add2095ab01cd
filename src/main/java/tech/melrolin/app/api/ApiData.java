/*
 * Wraps one stage of a single-object request as a status, parsed data, message, HTTP code and
 * response time. startRequest starts an EasyNet request with a callback that pushes each stage
 * (loading, then success, error or failed) into a MutableLiveData. The post-processing variant
 * runs a consumer on the parsed object before success is published. The callbacks use setValue, so
 * they must arrive on the main thread.
 */
package tech.melrolin.app.api;

import androidx.core.util.Consumer;
import androidx.lifecycle.MutableLiveData;

import pro.oncreate.easynet.Request;
import pro.oncreate.easynet.data.NError;
import pro.oncreate.easynet.models.NRequestModel;
import pro.oncreate.easynet.models.NResponseModel;
import pro.oncreate.easynet.processing.NCallbackGson;

public class ApiData<T> implements ApiStatusOwner {

    /**
     * Loading can carry data, which lets onStart keep the previous result visible during a reload.
     */
    public static <T> ApiData<T> loading(T data) {
        return new ApiData<>(ApiStatus.LOADING, data, null);
    }

    public static <T> ApiData<T> success(T data) {
        return new ApiData<>(ApiStatus.SUCCESS, data, null);
    }

    public static <T> ApiData<T> error(String message) {
        return new ApiData<>(ApiStatus.ERROR, null, message);
    }

    /**
     * Replaces the default 400 taken from ERROR with the server's real code, for this instance
     * only.
     */
    public static <T> ApiData<T> error(int statusCode, String message) {
        ApiData<T> error = new ApiData<>(ApiStatus.ERROR, null, message);
        error.statusCode = statusCode;
        return error;
    }

    /**
     * Failed means no response arrived. Data, message and response time stay empty, and the code
     * is FAILED's 0.
     */
    public static <T> ApiData<T> failed() {
        return new ApiData<>(ApiStatus.FAILED, null, null);
    }

    public static <T> void startRequest(Request request, Class<? extends T> dtoClass, MutableLiveData<ApiData<T>> receiverLiveData) {
        request.start(new ApiRequestCallback(dtoClass, receiverLiveData));
    }

    public static <T> void startRequestWithPostprocessing(Request request, Class<? extends T> dtoClass, MutableLiveData<ApiData<T>> receiverLiveData, Consumer<T> postprocessor) {
        request.start(new PostProcessingApiRequestCallback(dtoClass, receiverLiveData, postprocessor));
    }

    private ApiStatus status;
    private T data;
    private String message;
    private int responseTime;
    /**
     * The HTTP code of an error answer, kept here and not on the shared status constant.
     */
    private int statusCode;

    protected ApiData(ApiStatus status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
        // The code is copied from the constant at construction. For example, success gets 200 and
        // loading gets -1.
        this.statusCode = status.getStatusCode();
    }

    @Override
    public ApiStatus getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Mutates this instance and returns it, so callbacks can build and publish in one expression.
     * Loading and failed states keep 0.
     */
    private ApiData<T> withResponseTime(int responseTime) {
        this.responseTime = responseTime;
        return this;
    }

    @Override
    public int getResponseTime() {
        return responseTime;
    }

    private static class ApiRequestCallback<T> extends NCallbackGson<T> {
        private MutableLiveData<ApiData<T>> receiverLiveData;

        ApiRequestCallback(Class<T> dtoClass, MutableLiveData<ApiData<T>> receiverLiveData) {
            super(dtoClass);
            this.receiverLiveData = receiverLiveData;
        }

        @Override
        public void onStart(NRequestModel request) {
            // Carries the current data into the loading state, or null if nothing has been
            // received yet.
            receiverLiveData.setValue(ApiData.loading(receiverLiveData.getValue() != null ? receiverLiveData.getValue().data : null));
        }

        @Override
        public void onSuccess(T dto, NResponseModel response) {
            receiverLiveData.setValue(ApiData.success(dto).withResponseTime(response.getResponseTime()));
        }

        @Override
        public void onError(NResponseModel response) {
            // The raw response body becomes the message, and the HTTP code is kept on this
            // instance.
            receiverLiveData.setValue(ApiData.<T>error(response.getStatusCode(), response.getBody()).withResponseTime(response.getResponseTime()));
        }

        @Override
        public void onFailed(NRequestModel request, NError error) {
            receiverLiveData.setValue(ApiData.<T>failed());
        }
    }

    private static class PostProcessingApiRequestCallback<T> extends ApiRequestCallback<T> {

        private final Consumer<T> postprocessor;

        PostProcessingApiRequestCallback(Class<T> dtoClass,
                                         MutableLiveData<ApiData<T>> receiverLiveData,
                                         Consumer<T> postprocessor)
        {
            super(dtoClass, receiverLiveData);
            this.postprocessor = postprocessor;
        }

        @Override
        public void onSuccess(T dto, NResponseModel response) {
            // Runs before super.onSuccess, so observers receive the already processed object. If
            // the consumer throws, success is never published.
            postprocessor.accept(dto);
            super.onSuccess(dto, response);
        }
    }
}
