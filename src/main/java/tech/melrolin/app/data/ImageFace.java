/*
 * Gson target; bbox holds two points, each an x and y pair, in the image's pixel scale.
 */
package tech.melrolin.app.data;

import com.google.gson.annotations.SerializedName;

/**
 * One face found in an image: its crop served at image_path, and its box [[x1, y1], [x2, y2]].
 */
public class ImageFace {
    public String id;
    @SerializedName("image_path")
    public String imagePath;
    public float[][] bbox;
}
