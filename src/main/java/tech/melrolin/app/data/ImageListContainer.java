/*
 * Lets callers take the image list from any paged answer type.
 */
package tech.melrolin.app.data;

import java.util.List;

/**
 * A server answer that lists images. The list is mutable: callers shuffle it in place.
 */
public interface ImageListContainer {
    List<ImageInfo> getImages();
}
