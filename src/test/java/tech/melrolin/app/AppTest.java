package tech.melrolin.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import butterknife.internal.DebouncingOnClickListener;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app as the host starts it: the manifest's content providers are created first, as Android
 * does at process start; then the activities. Each test gets a fresh API server and a store
 * without purchases.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    protected ApiServer server;

    @Before
    public void startHost() throws Exception {
        server = AppTestRunner.restartServer();
        ProviderInfo[] providers = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("tech.melrolin.app", PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider(
                    Class.forName(provider.name).asSubclass(android.content.ContentProvider.class))
                    .create(provider);
        }
        Robolectric.buildContentProvider(DeviceGallery.class).create(MediaStore.AUTHORITY);
        // ButterKnife re-enables clicks from a posted runnable, which a test's end can drop.
        Field clicksEnabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicksEnabled.setAccessible(true);
        clicksEnabled.setBoolean(null, true);
        // FileProvider keeps each authority's roots for the process; every test has new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void clearStore() {
        BillingClient.clearPurchases();
    }

    protected static ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Later starts: the intro was completed before. */
    protected static void introCompleted() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(MainActivity.KEY_INTRO_COMPLETED, true).commit();
    }

    /** Uploads an image to the server as the app does and registers it; gives its id. */
    protected String upload(File image) throws IOException {
        String signed = new String(call("GET", server.apiUrl() + "/faces/signedurl?extension=jpeg", null), StandardCharsets.UTF_8);
        signed = signed.substring(1, signed.length() - 1);
        call("PUT", signed, Files.readAllBytes(image.toPath()));
        String imageUrl = signed.substring(0, signed.indexOf('?'));
        String added = new String(call("POST", server.apiUrl() + "/faces/addimage",
                ("{\"image_url\":\"" + imageUrl + "\"}").getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        return added.replaceFirst("^\\{\"data\":\\{\"id\":\"([^\"]+)\".*", "$1");
    }

    /** The server's answer to a GET of an API path, as text. */
    protected String get(String path) throws IOException {
        return new String(call("GET", server.apiUrl() + "/" + path, null), StandardCharsets.UTF_8);
    }

    protected static byte[] call(String method, String url, byte[] body) throws IOException {
        okhttp3.Request request = new okhttp3.Request.Builder().url(url)
                .method(method, body == null ? null : RequestBody.create(
                        MediaType.get(method.equals("PATCH") ? "application/x-www-form-urlencoded" : "application/octet-stream"), body))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().bytes();
        }
    }

    /** Runs the main looper until the condition holds; the server answers on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment of that type anywhere in the activity, or null. */
    protected static <T extends Fragment> T shown(MainActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager fragmentManager, Class<T> type) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The fragment shown in the tab navigation's container, or in the activity's. */
    protected static Fragment current(MainActivity activity) {
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        if (top != null && top.getView() != null && top.getChildFragmentManager().findFragmentById(R.id.tabContainer) != null) {
            return top.getChildFragmentManager().findFragmentById(R.id.tabContainer);
        }
        return top;
    }
}
