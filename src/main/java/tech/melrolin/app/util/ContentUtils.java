/*
 * Builds intents for browser, mail, store, gallery and camera apps, and reads theme colours and
 * resource Uris. Starts that need no answer go through safeStartActivity, which swallows a missing
 * handler. safeStartIntent checks resolution first and reports the outcome, for results a fragment
 * waits for.
 */
package tech.melrolin.app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

/**
 * Intents to other apps and small content helpers.
 */
public class ContentUtils {

    public static void openBrowser(Context context, String url) {
        // The url goes through Uri.parse unchanged; with no app to view it, the start is logged
        // and dropped.
        safeStartActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void sendEmail(Context context, String address, String subject) {
        // The address goes into a mailto Uri, so ACTION_SENDTO matches only apps that take that
        // scheme; the subject travels as an extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address))
                .putExtra(Intent.EXTRA_SUBJECT, subject);
        safeStartActivity(context, intent);
    }

    public static void viewPlayStorePage(Context context) {
        String packageName = context.getPackageName();
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // When no installed app resolves the market scheme, the same package page is opened over
        // https instead.
        if (market.resolveActivity(context.getPackageManager()) == null) {
            market = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        safeStartActivity(context, market);
    }

    public static Intent getIntentForGalleryImage() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                .setType("image/*");
    }

    public static Intent getIntentForImageCapture(Uri output) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /**
     * Asks the camera app for the front camera.
     */
    public static Intent getIntentForImageCaptureFrontal(Uri output) {
        // Camera apps differ in which extra they read, so all three are set together on the
        // capture intent, which keeps its output Uri and write grant.
        return getIntentForImageCapture(output)
                .putExtra("android.intent.extras.CAMERA_FACING", 1)
                .putExtra("android.intent.extras.LENS_FACING_FRONT", 1)
                .putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
    }

    /**
     * Starts the intent for a result, or does nothing and returns false when no app handles it.
     */
    public static boolean safeStartIntent(Fragment fragment, int requestCode, Intent intent) {
        // Checking resolution first avoids the ActivityNotFoundException that
        // startActivityForResult would throw, and lets the caller react to false.
        if (intent.resolveActivity(fragment.requireContext().getPackageManager()) == null) {
            return false;
        }
        fragment.startActivityForResult(intent, requestCode);
        return true;
    }

    public static int getThemeColor(Context context, int attr) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        try {
            // The attribute is read from the context's theme; when it is absent, the default 0
            // (transparent black) comes back.
            return values.getColor(0, 0);
        } finally {
            // The finally block recycles the TypedArray even when getColor throws.
            values.recycle();
        }
    }

    public static Uri getUriForResourceId(int resId) {
        return Uri.parse("android.resource://tech.melrolin.app/" + resId);
    }

    private static void safeStartActivity(Context context, Intent intent) {
        try {
            // A context that is not an activity, such as the application, can start activities
            // only with FLAG_ACTIVITY_NEW_TASK, so the flag is added for every caller.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
