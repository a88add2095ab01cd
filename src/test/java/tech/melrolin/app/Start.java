/*
 * Launches SplashActivity under Robolectric with native graphics and draws the latest dialog's
 * window decor into an ARGB bitmap of the same size. The bitmap is written to target/start.png,
 * and the API server address and the file path are printed.
 */
package tech.melrolin.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start under its host: the stand-in API server with the seed folder, then the launcher
 * activity, SplashActivity, as a user opens it; what the screen shows is written to
 * target/start.png. Run by README's start command, not by the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("API server at " + server.apiUrl());
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle();
        // The splash screen's first visible content is its dialog, so the dialog window's decor
        // view is captured rather than the activity's view.
        View screen = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // This relative path resolves against the working directory of the run, and the target
        // folder must already exist or opening the stream fails.
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
