/*
 * Builds unstarted EasyNet Request objects for the app's server calls, to be started by a caller
 * such as ApiData.startRequest. Most calls take a relative path. uploadImage instead sets a full
 * URL of the kind getUploadUrl asks for and sends a JPEG file there. List calls always ask for
 * page 1 with 198 items.
 */
package tech.melrolin.app.api;

import java.io.File;

import pro.oncreate.easynet.EasyNet;
import pro.oncreate.easynet.Request;

public class ReflectApi {

    /**
     * The test constants hold the production values. The system property api.endpoint points the
     * app at another server.
     */
    public static final String ENDPOINT_TEST = "https://api.swapapp.example/api";
    public static final String ID_FACE_CATEGORY_CELEBRITY_TEST = "2d92deca-0a2f-415a-8d3b-8fdee5714b64";


    /**
     * Read once, at class initialization. Without the api.endpoint system property it falls back
     * to the same address as ENDPOINT_TEST.
     */
    public static final String ENDPOINT = System.getProperty("api.endpoint", "https://api.swapapp.example/api");
    public static final String ID_FACE_CATEGORY_CELEBRITY = "2d92deca-0a2f-415a-8d3b-8fdee5714b64";


    public static final String ID_IMAGE_CATEGORY_HOT = "123b0970-130b-468d-b253-ed62fab5f35e";

    /**
     * Report kinds are path prefixes for submitReport. For example, REPORT_KIND_FACE posts to
     * faces/addComplain.
     */
    public static final String REPORT_KIND_IMAGE = "uploadedImages";
    public static final String REPORT_KIND_FACE = "faces";
    public static final String REPORT_KIND_TOP_SWAP = "generationResults";

    public static Request getImageCategories() {
        return EasyNet.get("categories");
    }

    /**
     * Fetches only the first page of 198 items from the category in ID_IMAGE_CATEGORY_HOT. No
     * later pages are requested.
     */
    public static Request getSwapCandidateImages() {
        return EasyNet.get("uploadedImages")
                .addParam("tab", ID_IMAGE_CATEGORY_HOT)
                .addParam("page", 1)
                .addParam("perPage", 198);
    }

    public static Request getCelebrityFaces() {
        return EasyNet.get("faces")
                .addParam("tab", ID_FACE_CATEGORY_CELEBRITY)
                .addParam("page", 1)
                .addParam("perPage", 198);
    }

    /**
     * The search text goes in as a query parameter on the bing path, again limited to page 1 of
     * 198.
     */
    public static Request getBingSearchResults(String search) {
        return EasyNet.get("bing")
                .addParam("search", search)
                .addParam("page", 1)
                .addParam("perPage", 198);
    }

    /**
     * Asks only for moderated results, first page of 198.
     */
    public static Request getBestSwaps() {
        return EasyNet.get("generationResults")
                .addParam("moderated", true)
                .addParam("page", 1)
                .addParam("perPage", 198);
    }

    public static Request getUploadUrl() {
        return EasyNet.get("faces/signedurl")
                .addParam("extension", "jpeg");
    }

    /**
     * setUrl targets the given absolute address, and the file is attached as the request's
     * parameter with a JPEG content type.
     */
    public static Request uploadImage(String signedUrl, File uploadingFile) {
        return EasyNet.put()
                .setUrl(signedUrl)
                .setContentType("image/jpeg")
                .addParam(uploadingFile);
    }

    public static Request addImage(String addImageParamsJson) {
        return EasyNet.post("faces/addimage")
                .setContentType("application/json")
                .setBody(addImageParamsJson);
    }

    /**
     * The image id is passed as a second path argument after uploadedImages.
     */
    public static Request getImageById(String imageId) {
        return EasyNet.get("uploadedImages", imageId);
    }

    public static Request swap(String swapParamsJson) {
        return EasyNet.post("faces/android/swapfaces")
                .setContentType("application/json")
                .setBody(swapParamsJson);
    }

    /**
     * Posts the JSON report to the addComplain path under the chosen kind's prefix.
     */
    public static Request submitReport(String reportKind, String reportParamsJson) {
        return EasyNet.post(reportKind + "/addComplain")
                .setContentType("application/json")
                .setBody(reportParamsJson);
    }
}
