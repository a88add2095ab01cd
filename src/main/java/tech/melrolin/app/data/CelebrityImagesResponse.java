package tech.melrolin.app.data;

/**
 * Celebrity faces, in the paged form; each is marked is_celebrity.
 */
public class CelebrityImagesResponse extends PagedImagesResponse {
}
