/*
 * Adds per-crop face entries read from crops_meta, each a path plus an int position array.
 */
package tech.melrolin.app.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class SwappedImageInfo extends ImageInfo {
    @SerializedName("crops_meta")
    public List<Map<String, SwappedFace>> crops;
    public class SwappedFace {
        public String path;
        public int[] pos;
    }
}
