/*
 * Holds a face box's id as text and its chosen image, which stays mutable so a new face can be
 * set.
 */
package tech.melrolin.app.data;

/**
 * A face box on screen and the face chosen for it, if any. The id is a view tag read back as a
 * String.
 */
public class FaceInfo {
    public final String id;
    public Object imageUri;

    public FaceInfo(int id, Object imageUri) {
        this.id = String.valueOf(id);
        this.imageUri = imageUri;
    }
}
