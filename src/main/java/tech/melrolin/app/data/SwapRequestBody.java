/*
 * Gson writes the final fields under the snake_case names shown. The face mapping maps each face
 * id in the image to an array of face ids, and the prompt, model id and high-quality flag are sent
 * alongside.
 */
package tech.melrolin.app.data;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Body of faces/android/swapfaces: the image, and for each of its face ids the face to put there.
 */
public class SwapRequestBody {
    @SerializedName("image_id")
    final String imageId;
    @SerializedName("facemapping")
    final Map<String, String[]> faceMapping;
    /**
     * Has no SerializedName, so it is written under the key prompt.
     */
    final String prompt;
    @SerializedName("model_id")
    final String modelId;
    @SerializedName("high_quality")
    final boolean highQuality;

    public SwapRequestBody(String imageId, Map<String, String[]> faceMapping, String prompt,
                           String modelId, boolean highQuality) {
        this.imageId = imageId;
        this.faceMapping = faceMapping;
        this.prompt = prompt;
        this.modelId = modelId;
        this.highQuality = highQuality;
    }
}
