/*
 * Turns one request's lifecycle into status values pushed to a MutableLiveData. startRequest posts
 * a LOADING value when the request starts, then a success, error or failed value according to the
 * callback the library calls. Success and error values keep the response body and the response
 * time; a failed value carries neither. Observers tell the states apart through getStatus, and
 * read an error's HTTP code through getStatusCode.
 */
package tech.melrolin.app.api;

import androidx.lifecycle.MutableLiveData;

import pro.oncreate.easynet.Request;
import pro.oncreate.easynet.data.NError;
import pro.oncreate.easynet.models.NRequestModel;
import pro.oncreate.easynet.models.NResponseModel;
import pro.oncreate.easynet.processing.NCallback;

/**
 * One request state whose payload is the raw response body, which may come wrapped in JSON
 * quotes.
 */
public class ApiStringData implements ApiStatusOwner {

    public static ApiStringData success(String data) {
        return new ApiStringData(ApiStatus.SUCCESS, data);
    }

    public static ApiStringData error(int statusCode, String message) {
        // Overwrites the code that the constructor took from the status constant with this
        // answer's own HTTP code.
        ApiStringData error = new ApiStringData(ApiStatus.ERROR, message);
        error.statusCode = statusCode;
        return error;
    }

    public static ApiStringData failed() {
        // Has no body and a response time of 0, since withResponseTime is never applied to it.
        return new ApiStringData(ApiStatus.FAILED, null);
    }

    /**
     * The callbacks call setValue, so the request library must deliver them on the main thread.
     */
    public static void startRequest(Request request, MutableLiveData<ApiStringData> receiverLiveData) {
        request.start(new NCallback() {
            @Override
            public void onStart(NRequestModel request) {
                receiverLiveData.setValue(new ApiStringData(ApiStatus.LOADING, null));
            }

            @Override
            public void handleSuccess(NResponseModel response) {
                receiverLiveData.setValue(success(response.getBody()).withResponseTime(response.getResponseTime()));
            }

            @Override
            public void onError(NResponseModel response) {
                receiverLiveData.setValue(error(response.getStatusCode(), response.getBody()).withResponseTime(response.getResponseTime()));
            }

            @Override
            public void onFailed(NRequestModel request, NError error) {
                receiverLiveData.setValue(failed());
            }
        });
    }

    private final ApiStatus status;
    /**
     * The body on success, the error body on error.
     */
    private final String data;
    /**
     * Stays 0 for LOADING and failed values, because only withResponseTime sets it.
     */
    private int responseTime;
    /**
     * The HTTP code of an error answer, kept here and not on the shared status constant.
     */
    private int statusCode;

    private ApiStringData(ApiStatus status, String data) {
        this.status = status;
        this.data = data;
        // Default code taken from the status; error() replaces it afterwards.
        this.statusCode = status.getStatusCode();
    }

    @Override
    public ApiStatus getStatus() {
        return status;
    }

    public String getData() {
        return data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Mutates and returns the same instance.
     */
    public ApiStringData withResponseTime(int responseTime) {
        this.responseTime = responseTime;
        return this;
    }

    @Override
    public int getResponseTime() {
        return responseTime;
    }
}
