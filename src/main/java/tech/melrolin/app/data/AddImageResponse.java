/*
 * Gson fills the nested Data holder, and the FaceDataContainer getters only reach into it. This
 * lets the answer stand wherever a FaceDataContainer is expected.
 */
package tech.melrolin.app.data;

/**
 * The answer to faces/addimage: {"data": {"id": ..., "imageInfo": {...}}}. Its getters return null
 * when "data" is missing.
 */
public class AddImageResponse implements FaceDataContainer {
    Data data;

    @Override
    public String getImageId() {
        return data != null ? data.id : null;
    }

    @Override
    public FaceRecognizedImageInfo getFaceRecognizedImageInfo() {
        return data != null ? data.imageInfo : null;
    }

    /**
     * Field names match the JSON keys id and imageInfo, since no SerializedName renames them.
     */
    static class Data {
        String id;
        FaceRecognizedImageInfo imageInfo;
    }
}
