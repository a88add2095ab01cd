/*
 * Lets callers read the image id and face info whichever response type carried them.
 */
package tech.melrolin.app.data;

/**
 * A server answer about one uploaded image and the faces found in it.
 */
public interface FaceDataContainer {
    String getImageId();

    FaceRecognizedImageInfo getFaceRecognizedImageInfo();
}
