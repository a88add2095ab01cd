/*
 * Runs a face-swap job as a state machine kept in a MediatorLiveData. The caller gives either a
 * local image file or an existing image id. For a file, the class fetches a signed upload URL,
 * PUTs the file to it, and registers the uploaded image; for an id, it fetches that image
 * directly. It then waits in READY_TO_SWAP until swap is called. Each network result lands in its
 * own LiveData, and the mediator sends every change to updateState, which advances the state or
 * sets FAILED. A forever observer on the state, onStateChanged, starts the request for each new
 * state, so state changes and request results take turns. Apart from this flow, the class tracks
 * whether the swap result is private and can PATCH the server-side public flag, reporting failures
 * through a one-shot event.
 */
package tech.melrolin.app.screen.faceselection;

import android.net.Uri;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import tech.melrolin.app.ReflectApp;
import tech.melrolin.app.api.ApiData;
import tech.melrolin.app.api.ApiStatus;
import tech.melrolin.app.api.ApiStatusOwner;
import tech.melrolin.app.api.ApiStringData;
import tech.melrolin.app.api.ReflectApi;
import tech.melrolin.app.data.AddImageRequestBody;
import tech.melrolin.app.data.AddImageResponse;
import tech.melrolin.app.data.FaceDataContainer;
import tech.melrolin.app.data.FaceRecognizedImageInfo;
import tech.melrolin.app.data.ImageDataResponse;
import tech.melrolin.app.data.SwapRequestBody;
import tech.melrolin.app.data.SwapResponse;
import tech.melrolin.app.util.SingleLiveEvent;

public class SwapFaceUseCase {

    /**
     * The file path runs WAITING_FOR_IMAGE, GETTING_SIGNED_URL, UPLOADING, ADDING_IMAGE,
     * READY_TO_SWAP, SWAPPING, DONE. The id path jumps from WAITING_FOR_IMAGE straight to
     * ADDING_IMAGE. FAILED follows any ERROR or FAILED status from a source.
     */
    public enum State {
        WAITING_FOR_IMAGE,
        GETTING_SIGNED_URL,
        UPLOADING,
        ADDING_IMAGE,
        READY_TO_SWAP,
        SWAPPING,
        DONE,
        FAILED,
    }

    /**
     * The mediator observes its sources only while it has an active observer; the observeForever
     * in the constructor keeps it active without a lifecycle owner, so results are handled even
     * when no screen is watching.
     */
    private MediatorLiveData<State> state = new MediatorLiveData<>();

    /**
     * One holder per step: the signed URL, the stored image address from the upload, and the
     * registered image data. Later states read these values back.
     */
    private MutableLiveData<ApiStringData> uploadUrl = new MutableLiveData<>();
    private MutableLiveData<ApiStringData> uploadResponse = new MutableLiveData<>();
    private MutableLiveData<ApiData<FaceDataContainer>> addImageResponse = new MutableLiveData<>();

    private MutableLiveData<ApiData<SwapResponse>> swapResponse = new MutableLiveData<>();

    /**
     * Holds pairs of metric name and response time in milliseconds, posted only after a successful
     * step with a nonzero time.
     */
    public MutableLiveData<String[]> logResponseMetricsData = new MutableLiveData<>();
    /**
     * True when the swap result is private, the negation of isResultPublic from the swap or
     * flag-update response.
     */
    private MutableLiveData<Boolean> resultPrivateFlagState = new MutableLiveData<>();
    private SingleLiveEvent<Void> alertPublicFlagUpdateFailed = new SingleLiveEvent<>();

    /**
     * When set, ADDING_IMAGE looks this image up by id instead of registering an uploaded file;
     * reset clears it.
     */
    private String imageId;
    private File imageFile;

    /**
     * A zero value turns off each OkHttp timeout, so a slow upload or PATCH is never cut off by
     * the client. The BODY-level interceptor logs headers and bodies of every call made with this
     * client.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(0, TimeUnit.MILLISECONDS)
            .callTimeout(0, TimeUnit.MILLISECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .writeTimeout(0, TimeUnit.MILLISECONDS)
            .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
            .build();
    private Gson gson = new Gson();

    public SwapFaceUseCase() {
        state.addSource(uploadUrl, this::updateState);
        state.addSource(uploadResponse, this::updateState);
        state.addSource(addImageResponse, this::updateState);
        state.addSource(swapResponse, this::updateState);

        state.observeForever(this::onStateChanged);

        // setValue needs the main thread, so the object must be built there. This first value
        // reaches onStateChanged at once and falls into its default branch, so no request starts.
        state.setValue(State.WAITING_FOR_IMAGE);
    }

    public void setImageFile(File imageFile) {
        // Only valid while WAITING_FOR_IMAGE. A null or nonexistent file is ignored and the state
        // stays put. postValue defers the change, so the signed-URL request starts on a later
        // main-loop pass.
        if (state.getValue() != State.WAITING_FOR_IMAGE) {
            throw new IllegalStateException();
        }
        if (imageFile != null && imageFile.exists()) {
            this.imageFile = imageFile;
            state.postValue(State.GETTING_SIGNED_URL);
        }
    }

    public void setImageId(String imageId) {
        // Same rule as setImageFile. A null or empty id is ignored; a valid id skips the upload
        // steps entirely.
        if (state.getValue() != State.WAITING_FOR_IMAGE) {
            throw new IllegalStateException();
        }
        if (imageId != null && !imageId.isEmpty()) {
            this.imageId = imageId;
            state.postValue(State.ADDING_IMAGE);
        }
    }

    public LiveData<State> getState() {
        return state;
    }

    public void swap(Map<String, Pair<String, Uri>> facesMap, String prompt,
                     String modelId, boolean highQuality) {
        // Does nothing unless an image is ready to swap and at least one face was passed.
        if (state.getValue() != State.READY_TO_SWAP || facesMap.isEmpty()) {
            return;
        }

        // Maps each detected face id to a one-element array holding its chosen replacement. A face
        // whose choice is null or is itself is left out. Example: {a→(b,u), c→(c,u), d→(null,u)}
        // gives {a→[b]}, and if nothing remains the method returns without a request.
        Map<String, String[]> idsFaceMap = new HashMap<>();
        for (String faceId : facesMap.keySet()) {
            if (facesMap.get(faceId).first != null &&
                    !faceId.equals(facesMap.get(faceId).first)) {
                idsFaceMap.put(faceId, new String[]{facesMap.get(faceId).first});
            }
        }

        if (idsFaceMap.isEmpty()) {
            return;
        }

        // The state must already be SWAPPING when swapResponse changes, or updateState would not
        // treat the result as a finished swap. The image id comes from the add-image response
        // stored on the way to READY_TO_SWAP.
        state.setValue(State.SWAPPING);
        ApiData.startRequest(
                ReflectApi.swap(
                        gson.toJson(new SwapRequestBody(
                                addImageResponse.getValue().getData().getImageId(), idsFaceMap,
                                prompt, modelId, highQuality))),
                SwapResponse.class,
                swapResponse
        );
    }

    public LiveData<FaceRecognizedImageInfo> getFaceRecognizedImageInfo() {
        // Each call returns a new mapped LiveData. The mapping reads the state at delivery time,
        // so it yields face info only when the state is READY_TO_SWAP and null in any other state.
        return Transformations.map(addImageResponse, apiData -> {
            if (state.getValue() == State.READY_TO_SWAP) {
                return apiData.getData().getFaceRecognizedImageInfo();
            }
            return null;
        });
    }

    public SwapResponse getSwapResponse() {
        // Returns null until a swap response has been stored.
        return swapResponse.getValue() != null ? swapResponse.getValue().getData() : null;
    }

    public void swapped() {
        // Sends the flow back to READY_TO_SWAP so another swap can run on the same registered
        // image; the last swapResponse stays in place.
        state.postValue(State.READY_TO_SWAP);
    }

    public MutableLiveData<ApiData<SwapResponse>> getSwapResponseAsLiveData() {
        return swapResponse;
    }

    public LiveData<ApiData<FaceDataContainer>> getAddImageResponse() {
        return addImageResponse;
    }

    /**
     * Starts the request that belongs to each state entered. States that wait for the caller or
     * are final start nothing.
     */
    private void onStateChanged(State state) {
        switch (state) {
            case GETTING_SIGNED_URL:
                ApiStringData.startRequest(ReflectApi.getUploadUrl(), uploadUrl);
                break;
            case UPLOADING:
                // UPLOADING is only entered after uploadUrl succeeded, so its data is present
                // here.
                final String signedUrl = uploadUrl.getValue().getData();
                // The signed URL may arrive wrapped in JSON quotes
                String uploadTarget = signedUrl.startsWith("\"")
                        ? signedUrl.substring(1, signedUrl.length() - 1)
                        : signedUrl;
                // Clearing the query leaves the bare object address. That address is what a
                // successful upload reports, and ADDING_IMAGE later sends it to addImage.
                final String imageUrl = Uri.parse(uploadTarget).buildUpon().clearQuery().toString();

                // The raw file becomes the PUT body, always labelled image/jpeg.
                RequestBody imageBody = RequestBody.create(MediaType.parse("image/jpeg"), imageFile);
                Request request = new Request.Builder()
                        .addHeader("User-Agent", ReflectApp.USER_AGENT)
                        .url(uploadTarget)
                        .put(imageBody)
                        .build();
                // OkHttp calls back on a background thread, so results go out through postValue.
                // Only the status code matters, so the body is closed first to free the
                // connection.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        uploadResponse.postValue(ApiStringData.failed());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.body() != null) {
                            response.body().close();
                        }

                        if (response.isSuccessful()) {
                            uploadResponse.postValue(ApiStringData.success(imageUrl)
                                    .withResponseTime((int) (response.receivedResponseAtMillis() -
                                            response.sentRequestAtMillis())));
                        } else {
                            uploadResponse.postValue(ApiStringData.error(response.code(), response.message())
                                    .withResponseTime((int) (response.receivedResponseAtMillis() -
                                            response.sentRequestAtMillis())));
                        }
                    }
                });
                break;
            case ADDING_IMAGE:
                // A set imageId means the id path. Otherwise the uploaded address from
                // uploadResponse is registered. Both paths write to addImageResponse, so the flow
                // continues the same way.
                if (imageId != null) {
                    ApiData.startRequest(ReflectApi.getImageById(imageId),
                            ImageDataResponse.class, addImageResponse);
                } else {
                    ApiData.startRequest(
                            ReflectApi.addImage(
                                    gson.toJson(new AddImageRequestBody(
                                            uploadResponse.getValue().getData()))),
                            AddImageResponse.class,
                            addImageResponse
                    );
                }
                break;
            default:
                break;
        }
    }

    private void updateState(ApiStatusOwner apiData) {
        // An ERROR or FAILED status from any source moves to FAILED whatever the current state.
        if (apiData.getStatus() == ApiStatus.ERROR || apiData.getStatus() == ApiStatus.FAILED) {
            state.setValue(State.FAILED);
        } else {
            // Otherwise, only the source that belongs to the current state can advance it, and
            // only on SUCCESS. Each setValue here reaches onStateChanged, which starts the next
            // request.
            switch (state.getValue()) {
                case GETTING_SIGNED_URL:
                    if (isSuccessful(uploadUrl)) {
                        state.setValue(State.UPLOADING);
                    }
                    break;
                case UPLOADING:
                    if (isSuccessful(uploadResponse)) {
                        logResponseMetrics("upload_image_metrics", uploadResponse);
                        state.setValue(State.ADDING_IMAGE);
                    }
                    break;
                case ADDING_IMAGE:
                    if (isSuccessful(addImageResponse)) {
                        logResponseMetrics("add_image_metrics", addImageResponse);
                        state.setValue(State.READY_TO_SWAP);
                    }
                    break;
                case SWAPPING:
                    if (isSuccessful(swapResponse)) {
                        logResponseMetrics("swap_metrics", swapResponse);
                        // Seeds the privacy flag from the fresh result before DONE is announced.
                        resultPrivateFlagState.setValue(!swapResponse.getValue().getData().isResultPublic());
                        state.setValue(State.DONE);
                    }
                    break;
            }
        }
    }

    private boolean isSuccessful(MutableLiveData<? extends ApiStatusOwner> data) {
        // A source with no value yet counts as not successful.
        return data.getValue() != null && data.getValue().getStatus() == ApiStatus.SUCCESS;
    }

    /**
     * Forgets the image id, so a new setImageFile uploads its file. A new setImageFile or setImageId
     * call starts the next run.
     */
    public void reset() {
        imageId = null;
        state.setValue(State.WAITING_FOR_IMAGE);
    }

    /**
     * Sends a PATCH with form field public=true or false for the last swap's result id. It returns
     * the request that was sent, or null without sending anything when there is no swap data. On
     * success the privacy flag follows the returned result; on a transport error, non-success
     * reply or parse error, fail runs.
     */
    public Request setImagePublicFlag(boolean publicFlag) {
        Request request = null;
        if (swapResponse.getValue() != null && swapResponse.getValue().getData() != null) {
            String generationResultId = swapResponse.getValue().getData().getResultId();
            RequestBody formBody = new FormBody.Builder()
                    .add("public", String.valueOf(publicFlag))
                    .build();
            request = new Request.Builder()
                    .addHeader("User-Agent", ReflectApp.USER_AGENT)
                    .url(ReflectApi.ENDPOINT + "/generationResults/" + generationResultId)
                    .patch(formBody)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fail();
                }

                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    SwapResponse data = null;
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            data = gson.fromJson(response.body().charStream(),
                                    SwapResponse.class);
                            resultPrivateFlagState.postValue(!data.isResultPublic());
                        } catch (Exception e) {
                            fail();
                            e.printStackTrace();
                        } finally {
                            // Closes the body whether parsing worked or threw.
                            response.body().close();
                        }
                    } else {
                        // The reply was not successful or had no body, so the whole response is
                        // closed to free the connection.
                        response.close();
                        fail();
                    }
                }

                // Fires the one-shot alert for failed updates, and puts the switch back to the
                // flag the result kept, the opposite of the one requested.
                private void fail() {
                    alertPublicFlagUpdateFailed.postValue(null);
                    resultPrivateFlagState.postValue(publicFlag);
                }
            });
        }
        return request;
    }

    public LiveData<Boolean> getResultPrivateFlagState() {
        return resultPrivateFlagState;
    }

    public LiveData<Void> getAlertPublicFlagUpdateFailed() {
        return alertPublicFlagUpdateFailed;
    }

    private void logResponseMetrics(String metricsName, MutableLiveData<? extends ApiStatusOwner> apiData) {
        // A zero time is taken as not measured, and nothing is posted. postValue lets OkHttp
        // callback threads call this too.
        int responseTime = apiData.getValue().getResponseTime();
        if (responseTime != 0) {
            logResponseMetricsData.postValue(new String[]{metricsName, String.valueOf(responseTime)});
        }
    }
}
