/*
 * Checks ReflectImageRepository against a real application context. A cache file saved to history
 * must be copied byte for byte to history/<name> under the files directory, and removing it by its
 * path must delete that file.
 */
package tech.melrolin.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ReflectImageRepositoryTest {

    @Test
    public void keptImageLandsInHistoryAndIsRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectImageRepository repository = new ReflectImageRepository(app);
        File image = new File(app.getCacheDir(), "swap.jpg");
        byte[] bytes = {1, 2, 3, 4};
        Files.write(image.toPath(), bytes);

        // The given target name, not the source file's name, decides the name of the history file.
        repository.saveImageToHistory(image, "result.jpg");

        File kept = new File(app.getFilesDir(), "history/result.jpg");
        assertArrayEquals(bytes, Files.readAllBytes(kept.toPath()));
        repository.removeImageFromHistory(kept.getPath());
        assertFalse(kept.exists());
    }
}
