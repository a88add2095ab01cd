package tech.melrolin.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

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

    /** The fragment shown in the tab navigation's container, or in the activity's. */
    protected static Fragment current(MainActivity activity) {
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        if (top != null && top.getView() != null && top.getChildFragmentManager().findFragmentById(R.id.tabContainer) != null) {
            return top.getChildFragmentManager().findFragmentById(R.id.tabContainer);
        }
        return top;
    }
}
