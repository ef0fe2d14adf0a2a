/*
 * Runs under Robolectric so that app resources and toasts are available. The first test sends a
 * home-config request while no server answers and waits for a callback. It then expects exactly
 * one failure carrying the app's network-error string, also shown as the latest toast. The second
 * test parses server JSON with Gson and checks what getData yields for good, empty and mistyped
 * data.
 */
package network;

import static com.example.moliao.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;

import com.example.moliao.R;
import com.example.moliao.model.moliao.HomeConfigEntity;
import com.example.moliao.model.moliao.ResultEntity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the server's answers go through: no answer is a failure shown to the user, and
 * BaseEntity's reading of the data.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Test
    public void noServerIsAFailureWithTheNetworkMessage() throws Exception {
        final List<String> failures = new ArrayList<>();
        ApiClient.request(ApiClient.getApi().getHomeConfig(), new ApiClient.ApiCallback<HomeConfigEntity>(true) {
            @Override
            public void onSuccess(@NonNull HomeConfigEntity result) {
                // A success is recorded too, so a wrong outcome shows up as a list mismatch rather
                // than as a wait that never ends.
                failures.add("success");
            }

            @Override
            public void onFailure(String msg) {
                // Keeps the base callback's own handling of the failure; this override only
                // records the message.
                super.onFailure(msg);
                failures.add(msg);
            }
        });
        // The answer arrives asynchronously, so the test blocks until either callback has recorded
        // something.
        waitFor(() -> !failures.isEmpty());
        String message = RuntimeEnvironment.getApplication().getString(R.string.aml_tip_net_error);
        // A one-element list shows the failure was reported once by the time of the check, with
        // the network-error text itself.
        assertEquals(Collections.singletonList(message), failures);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dataIsReadOnceAndEmptyOrBadDataIsNone() {
        Gson gson = new Gson();
        HomeConfigEntity config = gson.fromJson("{\"status\":200,\"data\":{\"msgOverdue\":5}}", HomeConfigEntity.class);
        assertTrue(config.isSuccess());
        HomeConfigEntity.DataBean data = config.getData();
        assertEquals(5, data.getMsgOverdue());
        // Replacing the raw data object after the first read must not change the result: the
        // DataBean parsed the first time is returned again.
        config.setDataObj(Collections.singletonMap("msgOverdue", 6));
        assertSame(data, config.getData());

        // A non-200 status with an empty JSON array as data is a failure with no data.
        ResultEntity empty = gson.fromJson("{\"status\":201,\"msg\":\"no\",\"data\":[]}", ResultEntity.class);
        assertFalse(empty.isSuccess());
        assertNull(empty.getData());
        // A string where an object is expected also gives null data rather than an exception.
        assertNull(gson.fromJson("{\"status\":200,\"data\":\"bad\"}", HomeConfigEntity.class).getData());
    }
}
