/*
 * Checks that SimpleAPICallback sends each outcome to the right method. A body reaches onSuccess,
 * while an HTTP error and an unreachable server both reach onError, where AppError tells the two
 * apart.
 */
package com.synotor.myfreecash.networking;

import com.synotor.myfreecash.TestSupport;
import com.synotor.myfreecash.models.AppError;
import com.synotor.myfreecash.models.UserBalance;
import com.synotor.myfreecash.stubs.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SimpleAPICallbackTest {

    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Clears the app's statics and restarts the backend if an earlier test stopped it.
        TestSupport.fresh();
    }

    /**
     * Enqueues the call and runs AppHost's loop until a callback has run. It then asserts that
     * exactly one callback ran and returns what that callback received.
     */
    private <T> Object call(Call<T> call) throws Exception {
        results.clear();
        call.enqueue(new SimpleAPICallback<T>() {
            @Override
            public void onSuccess(T response) {
                results.add(response);
            }

            @Override
            public void onError(AppError error) {
                results.add(error);
            }
        });
        AppHost.runUntil(() -> !results.isEmpty());
        assertEquals(1, results.size());
        return results.get(0);
    }

    @Test
    public void successErrorAndNoConnectionReachTheirMethods() throws Exception {
        APIService service = APIManager.sharedInstance().service();
        UserBalance balance = (UserBalance) call(service.userBalance("guid", false, "", "207", "3.3.0", "pkg", "en", "3"));
        // The backend answers the balance request with 1500.
        assertEquals(1500, balance.getUserBalance().intValue());

        // This request is expected to get a 404, giving an error whose stack trace carries the
        // status but which is not a connection failure.
        AppError httpError = (AppError) call(service.getNewLink("guid", "1", "pkg"));
        assertFalse(httpError.isNoInternetConnectionError());
        assertTrue(httpError.getStackTrace().contains("404"));

        // With the backend stopped the request cannot connect, and isNoInternetConnectionError
        // counts that failure.
        TestSupport.serverDown();
        AppError noConnection = (AppError) call(service.userBalance("guid", false, "", "207", "3.3.0", "pkg", "en", "3"));
        assertTrue(noConnection.isNoInternetConnectionError());
    }
}
