/*
 * Gson maps the swap result onto a nested Data payload, using the serialized names for JSON keys
 * that differ from field names. Every getter returns null or false when the payload is missing,
 * and setImagePath then does nothing, so callers never have to check the wrapper. isLevelsIncluded
 * exposes the tumbler flag.
 */
package tech.melrolin.app.data;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class SwapResponse {
    Data data;

    public String getImagePath() {
        return data != null ? data.imagePath : null;
    }

    public String getResultId() {
        return data != null ? data.resultId : null;
    }

    public boolean isResultPublic() {
        return data != null && data.isPublic;
    }

    public void setImagePath(String imagePath) {
        if (data != null)
            data.imagePath = imagePath;
    }

    public SwappedImageInfo getSwappedImageInfo() {
        return data != null ? data.imageInfo : null;
    }

    public boolean isLevelsIncluded() {
        return data != null && data.tumbler;
    }

    public Map<String, String[]> getFaceMapping() {
        return data != null ? data.faceMapping : null;
    }

    public static class Data {
        SwappedImageInfo imageInfo;
        @SerializedName("image_path")
        String imagePath;
        @SerializedName("id")
        String resultId;
        @SerializedName("public")
        boolean isPublic;
        boolean tumbler;
        @SerializedName("facemapping")
        Map<String, String[]> faceMapping;
    }
}
