/*
 * Checks the shared view model behind the main screen: subscription state read from the billing
 * client, reports posted to the server, the search blacklist, and the stored faces. The store and
 * report tests go through a started activity. The blacklist test needs only the application, and
 * the face test talks to the DAO directly, observing its LiveData.
 */
package tech.melrolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import tech.melrolin.app.api.ApiStatus;
import tech.melrolin.app.data.FaceDao;
import tech.melrolin.app.data.FaceEntity;

public class CommonStateTest extends AppTest {

    @Test
    public void proStateFollowsTheStore() {
        ActivityController<MainActivity> controller = startMain();
        CommonStateViewModel state = ViewModelProviders.of(controller.get()).get(CommonStateViewModel.class);
        // Pro state stays null until the store has answered, so it is awaited before asserting
        // false.
        waitFor(() -> state.getProSubscriptionIsActive().getValue() != null);
        assertFalse(state.getProSubscriptionIsActive().getValue());
        assertNull(state.getPurchaseSku());
        assertEquals("$7.99", state.getSkuDetailsById("tech.melrolin.app.pro_monthly2019").getPrice());

        BillingClient.addPurchase("tech.melrolin.app.pro_monthly2019", "token-1");
        // The purchase is added after the activity has started, and the test relies on this pause
        // and resume for the state to see it.
        controller.pause().resume();
        waitFor(() -> Boolean.TRUE.equals(state.getProSubscriptionIsActive().getValue()));
        assertEquals("tech.melrolin.app.pro_monthly2019", state.getPurchaseSku());
        assertEquals("token-1", state.getPurchaseToken());
    }

    @Test
    public void submittedReportReachesTheServer() {
        MainActivity activity = startMain().get();
        CommonStateViewModel state = ViewModelProviders.of(activity).get(CommonStateViewModel.class);
        state.submitReport("faces", "nudity", "face-1", null, null);
        // The response reads LOADING while the request is in flight, so the wait ends once the
        // server has answered either way.
        waitFor(() -> state.submitReportResponse.getValue().getStatus() != ApiStatus.LOADING);

        assertEquals(ApiStatus.SUCCESS, state.submitReportResponse.getValue().getStatus());
        assertEquals(activity.getString(R.string.report_sent_success), ShadowToast.getTextOfLatestToast());
        // The recorded complaint nests the reason code and image id under complaint, beside its
        // kind.
        Map<String, Object> complaint = server.complaints().get(0);
        assertEquals("faces", complaint.get("kind"));
        assertEquals("nudity", ((Map<?, ?>) complaint.get("complaint")).get("reason_code"));
        assertEquals("face-1", ((Map<?, ?>) complaint.get("complaint")).get("image_id"));
    }

    @Test
    public void blacklistedWordsBlockASearchWhateverTheirCase() {
        // The view model is built straight on the application because the blacklist needs no
        // activity. The capitalised "Naked Gun" checks that matching ignores case.
        CommonStateViewModel state = new CommonStateViewModel(RuntimeEnvironment.getApplication());
        assertTrue(state.isTextBlacklisted("Naked Gun"));
        assertFalse(state.isTextBlacklisted("Mona Lisa"));
        assertFalse(state.isTextBlacklisted("Sussex"));
    }

    @Test
    public void keptFaceComesBackAndGoesAfterDelete() throws Exception {
        FaceDao dao = ((ReflectApp) RuntimeEnvironment.getApplication()).getReflectDb().faceDao();
        LiveData<List<FaceEntity>> faces = dao.getAllFaces();
        // An empty observer keeps the LiveData active; without one Room never fills in its value.
        faces.observeForever(list -> { });
        // Room refuses database work on the main thread, so the insert and delete run on a worker
        // thread. get() waits for each to finish and rethrows any failure.
        Executors.newSingleThreadExecutor().submit(() -> dao.insert(new FaceEntity("face-1", "http://x/face-1.jpg"))).get();
        waitFor(() -> faces.getValue() != null && faces.getValue().size() == 1);
        assertEquals("http://x/face-1.jpg", faces.getValue().get(0).getImageUrl());

        Executors.newSingleThreadExecutor().submit(() -> dao.deleteByFaceId("face-1")).get();
        waitFor(() -> faces.getValue().isEmpty());
    }
}
