/*
 * Gson writes the single final field under the JSON name image_url.
 */
package tech.melrolin.app.data;

import com.google.gson.annotations.SerializedName;

/**
 * Body of faces/addimage: the uploaded image's URL.
 */
public class AddImageRequestBody {
    @SerializedName("image_url")
    final String imageUrl;

    public AddImageRequestBody(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
