/*
 * Gson fills data, and getImages swaps a missing list for one empty mutable list that is kept, so
 * callers never get null.
 */
package tech.melrolin.app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of images: {"data": [image, ...]}.
 */
public class PagedImagesResponse implements ImageListContainer {
    List<ImageInfo> data;

    @Override
    public List<ImageInfo> getImages() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }
}
