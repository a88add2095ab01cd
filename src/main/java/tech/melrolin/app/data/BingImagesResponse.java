package tech.melrolin.app.data;

/**
 * Image search results, in the paged form.
 */
public class BingImagesResponse extends PagedImagesResponse {
}
