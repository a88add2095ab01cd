/*
 * Gson target for server images, also built by hand through the convenience constructors for local
 * images. Fields a constructor leaves out stay null, 0 or false.
 */
package tech.melrolin.app.data;

import com.google.gson.annotations.SerializedName;

/**
 * An image the app shows: from the server (id and image_path), from the gallery or from history
 * (a local path or content Uri). A width or height of 0 means unknown.
 */
public class ImageInfo {
    public String id;
    @SerializedName("image_path")
    public String imagePath;
    public int width;
    public int height;
    @SerializedName("is_celebrity")
    public boolean isCelebrity;

    public ImageInfo() {
    }

    public ImageInfo(String imagePath) {
        this.imagePath = imagePath;
    }

    public ImageInfo(String id, String imagePath) {
        this.id = id;
        this.imagePath = imagePath;
    }

    /**
     * The only constructor that sets a size; the others leave width and height at 0, meaning
     * unknown.
     */
    public ImageInfo(String imagePath, int width, int height) {
        this.imagePath = imagePath;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the stored value as is, 0 included, so callers must check for 0 themselves.
     */
    public int getKnownWidth() {
        return width;
    }

    public int getKnownHeight() {
        return height;
    }
}
