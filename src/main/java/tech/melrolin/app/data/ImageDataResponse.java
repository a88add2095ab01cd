package tech.melrolin.app.data;

/**
 * The answer to uploadedImages/{id}, in the same form as faces/addimage.
 */
public class ImageDataResponse extends AddImageResponse {
}
