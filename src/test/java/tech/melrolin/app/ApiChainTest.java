/*
 * Runs the app's request chain against the test API server. A generated picture goes through
 * SwapFaceUseCase from upload to a finished swap, and single requests through ApiData.startRequest
 * end in ERROR or FAILED. Each test polls LiveData with waitFor, which idles the main looper while
 * the server answers on other threads.
 */
package tech.melrolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.net.Uri;
import android.util.Pair;
import androidx.lifecycle.MutableLiveData;

import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import tech.melrolin.app.api.ApiData;
import tech.melrolin.app.api.ApiStatus;
import tech.melrolin.app.api.ReflectApi;
import tech.melrolin.app.data.FaceDataContainer;
import tech.melrolin.app.data.FaceRecognizedImageInfo;
import tech.melrolin.app.data.ImageDataResponse;
import tech.melrolin.app.data.ImageListContainer;
import tech.melrolin.app.data.PagedImagesResponse;
import tech.melrolin.app.screen.faceselection.SwapFaceUseCase;
import tech.melrolin.app.screen.faceselection.SwapFaceUseCase.State;

public class ApiChainTest extends AppTest {

    /** A picture with one face per square across it. */
    static File facesImage(File folder, int faces) throws Exception {
        // Each face gets its own 200 by 200 square. For 2 faces the image is 400 by 200, with
        // ovals centred at x 100 and 300 in colours (40,90,160) and (100,90,160).
        BufferedImage image = new BufferedImage(200 * faces, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < faces; i++) {
            // The red channel grows by 60 per face so the ovals differ; it stays in range up to
            // four faces (220).
            g.setColor(new Color(60 * i + 40, 90, 160));
            g.fillOval(200 * i + 50, 50, 100, 100);
        }
        g.dispose();
        File file = new File(folder, "faces" + faces + ".jpg");
        ImageIO.write(image, "jpeg", file);
        return file;
    }

    @Test
    public void uploadedImageGetsItsFacesAndASwapThatTheServerServes() throws Exception {
        SwapFaceUseCase useCase = new SwapFaceUseCase();
        useCase.setImageFile(facesImage(RuntimeEnvironment().getCacheDir(), 2));
        // The state reaches READY_TO_SWAP asynchronously; only then is the add-image answer, with
        // its faces, read.
        waitFor(() -> useCase.getState().getValue() == State.READY_TO_SWAP);

        FaceRecognizedImageInfo info = useCase.getAddImageResponse().getValue().getData().getFaceRecognizedImageInfo();
        assertEquals(2, info.faces.size());
        List<String> faceIds = new ArrayList<>(info.faces.keySet());
        Map<String, Pair<String, Uri>> mapping = new HashMap<>();
        // Maps the first face onto the second with no image Uri; the key order of the faces map
        // decides which face comes first.
        mapping.put(faceIds.get(0), Pair.create(faceIds.get(1), (Uri) null));
        useCase.swap(mapping, null, null, false);
        waitFor(() -> useCase.getState().getValue() == State.DONE);

        // The swap is checked by fetching the served image, which keeps the 400-pixel width of the
        // two-face upload.
        String imagePath = useCase.getSwapResponse().getImagePath();
        try (InputStream in = new URL(imagePath).openStream()) {
            BufferedImage swapped = ImageIO.read(in);
            assertEquals(400, swapped.getWidth());
        }
    }

    @Test
    public void errorAnswerEndsInErrorWithItsStatusCode() {
        MutableLiveData<ApiData<FaceDataContainer>> answer = new MutableLiveData<>();
        // An unknown id makes the server answer with an error, which ApiData turns into ERROR
        // carrying 404 and a message.
        ApiData.startRequest(ReflectApi.getImageById("no-such-image"), ImageDataResponse.class, answer);
        waitFor(() -> answer.getValue().getStatus() != ApiStatus.LOADING);
        assertEquals(ApiStatus.ERROR, answer.getValue().getStatus());
        assertEquals(404, answer.getValue().getStatusCode());
        assertNotNull(answer.getValue().getMessage());
    }

    @Test
    public void unreachableServerEndsInFailed() {
        // With the server stopped no answer arrives at all, which ApiData reports as FAILED rather
        // than ERROR.
        AppTestRunner.stopServer();
        MutableLiveData<ApiData<ImageListContainer>> answer = new MutableLiveData<>();
        ApiData.startRequest(ReflectApi.getSwapCandidateImages(), PagedImagesResponse.class, answer);
        waitFor(() -> answer.getValue().getStatus() != ApiStatus.LOADING);
        assertEquals(ApiStatus.FAILED, answer.getValue().getStatus());
    }

    private static android.app.Application RuntimeEnvironment() {
        // This is Robolectric's application, whose cache directory holds the generated picture.
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
