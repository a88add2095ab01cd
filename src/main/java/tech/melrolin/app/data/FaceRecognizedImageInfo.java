/*
 * Gson target; width and height give the scale that the face boxes are measured against.
 */
package tech.melrolin.app.data;

import java.util.Map;

/**
 * The faces found in an image, by face id, with the image size their boxes refer to.
 */
public class FaceRecognizedImageInfo {
    public int width;
    public int height;
    public Map<String, ImageFace> faces;
}
